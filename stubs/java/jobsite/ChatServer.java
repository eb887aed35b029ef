/*
 * The chat server's replacement (the real IM server can't be had here), websocket side: wss://<stub.wsip>:443, which
 * the app's ws.* hosts resolve to. Every connection gets a client_id frame; Chat binds client ids to members and
 * pushes each new message through here to the receiver's connections.
 */
package jobsite;

import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public class ChatServer extends WebSocketServer {
    private final Map<String, WebSocket> clients = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private ChatServer() {
        super(new InetSocketAddress(System.getProperty("stub.wsip", "127.0.0.2"), 443));
    }

    /** Starts the server and returns once it accepts connections. */
    static ChatServer listen() throws Exception {
        ChatServer server = new ChatServer();
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(SSLContext.getDefault()));
        server.setReuseAddr(true);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("chat server did not start");
        }
        return server;
    }

    boolean isOpen(String clientId) {
        WebSocket conn = clients.get(clientId);
        return conn != null && conn.isOpen();
    }

    /** Sends a frame to one connection; every frame carries the connection's client_id. */
    void push(String clientId, JSONObject frame) {
        if (isOpen(clientId)) {
            frame.put("client_id", clientId);
            clients.get(clientId).send(frame.toJSONString());
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String clientId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        clients.put(clientId, conn);
        JSONObject frame = new JSONObject(true);
        frame.put("type", "init");
        push(clientId, frame);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.values().remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
