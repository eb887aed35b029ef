/*
 * Keeps one IM WebSocket open while the service lives. onCreate reads the token and access token
 * from MyApp and opens the socket, and every incoming frame that carries a client_id is posted
 * with both tokens to the IM bind endpoint through HttpUtil. When the socket closes, the
 * main-thread handler retries the same client five seconds later. onDestroy closes the socket and
 * clears the field, and the retry checks that field before reconnecting.
 */
package com.selnodor.rc.im;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.xutils.http.RequestParams;

/*
 * 后台保持聊天WebSocket连接：收到client_id后将其绑定，断开后重连
 * */
public class JWebSocketClientService extends Service {
    private WebSocketClient client;

    @Override
    public void onCreate() {
        super.onCreate();
        MyApp app = (MyApp) getApplicationContext();
        // Both tokens are read once here and captured by the socket callbacks, so a later login or
        // logout does not change what the bind sends until the service is created again.
        final String token = app.getToken();
        final String access_token = app.getAccess_token();
        try {
            client = new WebSocketClient(new URI("wss://ws.imservice.example")) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    LogUtils.LOGE("onOpen", "wss://ws.imservice.example" + "onOpen");
                }

                @Override
                public void onMessage(String message) {
                    LogUtils.LOGE("onMessage", message);
                    // The server's first frame carries the client_id; a frame without one is only
                    // logged.
                    String client_id = JSON.parseObject(message).getString("client_id");
                    if (client_id == null) {
                        return;
                    }
                    RequestParams requestParams = new RequestParams("https://im.imservice.example/bind");
                    requestParams.addBodyParameter("access_token", access_token);
                    requestParams.addParameter("token", token);
                    requestParams.addParameter("client_id", client_id);
                    // Each new client_id is bound again, so after a reconnect the server gets a
                    // fresh bind; handler below only logs a successful answer.
                    HttpUtil.HttpsPostX(handler, requestParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // 连接断开后稍等再重连，服务销毁后不再重连
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (client != null) {
                                // reconnect() reuses this same client object, so onMessage above
                                // runs again for the new connection and binds its new client_id.
                                client.reconnect();
                            }
                        }
                    }, 5000);
                }

                @Override
                public void onError(Exception ex) {
                }
            };
            // connect() returns at once; the handshake and the callbacks run on the library's own
            // thread, not the main thread.
            client.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and opens a new socket.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing client after close is what stops a pending retry, because close itself triggers
        // onClose and another postDelayed whose runnable then finds null.
        if (client != null) {
            client.close();
            client = null;
        }
    }

    /**
     * Declared last but initialised in the constructor, before onCreate runs, so the callbacks can
     * use it; created without a Looper argument it belongs to the main thread that constructs the
     * service, so delayed retries run there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("im_bind", msg.obj.toString());
            }
            return false;
        }
    });
}
