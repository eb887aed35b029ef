/*
 * Small working replacement of the job site's server (the real one can't be had here).
 * It keeps its data in memory, loaded from stubs/data/*.json, and answers every endpoint from that data and the request.
 * It listens on https://<stub.ip>:443; the app's host names resolve there through the JVM's hosts file (pom.xml).
 */
package jobsite;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public class JobSite {
    /** One endpoint: computes its answer (a JSON envelope, or raw bytes) from the request and the data. */
    public interface Action {
        Object handle(Request request) throws Exception;
    }

    private static JobSite instance;
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private JSONObject data;
    ChatServer chat;

    private JobSite() {
        Index.register(this);
        Members.register(this);
        Fairs.register(this);
        Personal.register(this);
        Chat.register(this);
        Jobs.register(this);
        Captcha.register(this);
        Company.register(this);
        Account.register(this);
        Orders.register(this);
        Resumes.register(this);
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized JobSite start() throws Exception {
        if (instance == null) {
            JobSite site = new JobSite();
            site.reset();
            HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server.createContext("/", site::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            site.chat = ChatServer.listen();
            instance = site;
        }
        return instance;
    }

    /** Reloads the data files and forgets every session. */
    public synchronized void reset() throws IOException {
        data = new JSONObject(true);
        File[] files = new File(System.getProperty("stub.data", "stubs/data")).listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(files);
        for (File file : files) {
            data.putAll(JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Feature.OrderedField));
        }
        sessions.clear();
    }

    public JSONObject data() {
        return data;
    }

    public JSONArray table(String name) {
        return data.getJSONArray(name);
    }

    public void register(String controller, String action, Action handler) {
        actions.put((controller + "/" + action).toLowerCase(), handler);
    }

    /** Opens a session for a member and answers its token, which the login cookies carry. */
    synchronized String openSession(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        return token;
    }

    synchronized String sessionUid(String token) {
        return sessions.get(token);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            Request request = new Request(this, exchange);
            Action action = actions.get(request.controller + "/" + request.action);
            answer = action == null ? Request.fail("no such action: " + request.controller + "/" + request.action) : action.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            answer = Request.fail(String.valueOf(e));
        }
        byte[] body;
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
            exchange.getResponseHeaders().add("Content-Type", "image/png");
        } else {
            body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
