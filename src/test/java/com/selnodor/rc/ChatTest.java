/*
 * Runs the chat screens and the background IM service against the JobSite test server, whose IM
 * side answers HTTP calls and holds WebSocket connections. Tests log qiuzhi in, open the
 * conversation list or a chat, and act as the other member, qiye, through im() for HTTP calls and
 * connectAs() for a bound socket, so messages travel both ways. Rows are rebuilt through the
 * adapter and read with texts(), side() and the message beans, while private fields reached by
 * reflection expose the sockets the screens hold and the server's own socket side.
 */
package com.selnodor.rc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.activity.BigImgActivity;
import com.selnodor.rc.activity.ChatActivity;
import com.selnodor.rc.beans.Massege1;
import com.selnodor.rc.beans.Massege5;
import com.selnodor.rc.beans.Massege6;
import com.selnodor.rc.im.JWebSocketClientService;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jobsite.JobSite;
import jobsite.Request;

/** M1 the conversation list, M2 a chat with text and images, M3 a chat image full size, X3 the background IM service. */
public class ChatTest extends AppCase {
    /**
     * Bytes written as the picked gallery file; the upload test downloads the stored image and
     * expects exactly these bytes back.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    private static View row(ListView list, int i) {
        // Asks the adapter for a fresh view with nothing to reuse, so the row shows the adapter's
        // current item even if the ListView was never laid out.
        return list.getAdapter().getView(i, null, list);
    }

    /** The side a message row's bubble sits on: START for the other party, END for the member's own. */
    private static int side(View row) {
        // The row's second child holds the bubble; masking its gravity keeps only the horizontal
        // part with its start/end bit, so END | CENTER_VERTICAL reads as END.
        return ((LinearLayout) ((LinearLayout) row).getChildAt(1)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    /** The chat as a conversation row opens it, for the logged-in member. */
    private static ListView chat(String uid, String accessToken) throws Exception {
        // The token comes from the application as in the real conversation row; the access token
        // is a parameter so a test can pass a wrong one.
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ChatActivity.class).putExtra("token", app.getToken())
                .putExtra("access_token", accessToken).putExtra("uid", uid).putExtra("nickname", "南宁星辰科技有限公司");
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get().findViewById(R.id.ls_chat);
    }

    /** An IM call as another member (qiye's client, say). */
    private static JSONObject im(String action, String who, String... params) throws Throwable {
        RequestParams request = new RequestParams("https://im.74cms.com/" + action);
        // The test server gives each member the access token at- plus the name and the token tk-
        // plus the name, as the chat intent check shows for qiuzhi.
        request.addBodyParameter("access_token", "at-" + who);
        request.addBodyParameter("token", "tk-" + who);
        // params alternates name and value, so it must have an even length; ("uid", "2_2") adds
        // one body parameter.
        for (int i = 0; i < params.length; i += 2) {
            request.addBodyParameter(params[i], params[i + 1]);
        }
        return JSON.parseObject(x.http().postSync(request, String.class));
    }

    /** Another member's websocket, bound to the member: the frames it receives. */
    private static BlockingQueue<JSONObject> connectAs(String who) throws Throwable {
        // Frames arrive on the socket's own thread; the blocking queue lets the test thread wait
        // for them with a timeout.
        BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
        new WebSocketClient(new URI("wss://ws.74cms.com")) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                frames.add(JSON.parseObject(message));
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
            }
        }.connectBlocking(10, TimeUnit.SECONDS);
        // The server's first frame carries the new client_id; binding it as who routes that
        // member's messages here, and the poll removes that frame so the returned queue holds only
        // later ones.
        assertEquals(1, im("bind", who, "client_id", frames.poll(10, TimeUnit.SECONDS).getString("client_id")).getIntValue("status"));
        return frames;
    }

    /**
     * The messages tab lists one row per conversation with the partner's name, the last message
     * and its date.
     */
    @Test
    public void conversationsAreListedAndOpenTheChat() throws Throwable {
        loginAs("qiuzhi");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(R.id.rb_news);
        ListView news = main.findViewById(R.id.ls_news);
        // The list loads over the network, so the test waits for both conversations.
        waitFor(() -> news.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("南宁星辰科技有限公司", "您好，方便的", "01月05日"), texts(row(news, 0)));
        assertEquals(Arrays.asList("华信金融服务有限公司", "您好，我们的理财顾问岗位还在招，有兴趣吗？", "01月03日"), texts(row(news, 1)));
        // qiye's new message reaches the app's socket and the list reloads: still one row a conversation
        im("sendmsg", "qiye", "uid", "2_2", "message", "好的，下午两点见", "type", "text");
        // The new message shows in row 0 while the count stays 2, so the list was reloaded rather
        // than appended to.
        waitFor(() -> texts(row(news, 0)).contains("好的，下午两点见"));
        assertEquals(2, news.getAdapter().getCount());
        news.performItemClick(row(news, 0), 0, 0);
        Intent chat = waitForStart(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with the partner's uid 1_1 and qiuzhi's own tokens from the application.
        assertEquals(Arrays.asList("1_1", "南宁星辰科技有限公司", "tk-qiuzhi", "at-qiuzhi"), Arrays.asList(chat.getStringExtra("uid"),
                chat.getStringExtra("nickname"), chat.getStringExtra("token"), chat.getStringExtra("access_token")));
    }

    /**
     * Own messages go through the IM server: to an offline partner they are stored as an offline
     * notice, to a bound socket they arrive as a frame, and the partner's reply reloads the open
     * chat.
     */
    @Test
    public void textsReachTheOtherMembersSocketAndShow() throws Throwable {
        loginAs("qiuzhi");
        ListView list = chat("1_1", "at-qiuzhi");
        // The history holds two messages: one from the partner, a Massege1 on the start side, and
        // qiuzhi's own on the end side.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(list.getAdapter().getItem(0) instanceof Massege1);
        assertEquals(Arrays.asList(Gravity.START, Gravity.END), Arrays.asList(side(row(list, 0)), side(row(list, 1))));
        // The second visible text of a row is its message.
        assertEquals("您好，方便的", texts(row(list, 1)).get(1));

        Activity chat = (Activity) list.getContext();
        tap(chat.findViewById(R.id.tv_send));
        // An empty input is refused on the device, so the toast is checked without waiting.
        assertEquals("输入内容不能为空！", ShadowToast.getTextOfLatestToast());

        // qiye is not online: the site keeps the text as an offline notice
        ((EditText) chat.findViewById(R.id.et_words)).setText("在吗");
        tap(chat.findViewById(R.id.tv_send));
        // qiye is connected only after the offline row exists, so the next text goes to a live
        // socket.
        waitFor(() -> Request.find(site.table("im_offline"), "uid", "1_1") != null);
        assertEquals("在吗", Request.find(site.table("im_offline"), "uid", "1_1").getString("message"));

        BlockingQueue<JSONObject> qiye = connectAs("qiye");
        ((EditText) chat.findViewById(R.id.et_words)).setText("我明天下午有空");
        tap(chat.findViewById(R.id.tv_send));
        // Two history messages plus the two sent make four rows: the sent text shows in the chat
        // as well as reaching qiye.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("我明天下午有空", texts(row(list, 3)).get(1));
        JSONObject frame = qiye.poll(10, TimeUnit.SECONDS);
        // The frame names the sender as 2_2, qiuzhi's IM uid.
        assertEquals(Arrays.asList("我明天下午有空", "2_2"), Arrays.asList(frame.getString("message"), frame.getJSONObject("sender_info").getString("uid")));
        JSONObject last = im("chatlist", "qiye").getJSONArray("data").getJSONObject(0);
        // qiye's conversation list now has the text as its last message, with qiuzhi as the
        // receiver.
        assertEquals(Arrays.asList("我明天下午有空", "李明"), Arrays.asList(last.getString("last_message"), last.getJSONObject("receiver_info").getString("nickname")));

        // qiye's answer reaches the app's socket, which reloads the conversation
        im("sendmsg", "qiye", "uid", "2_2", "message", "好的，下午两点见", "type", "text");
        // The reply becomes a fifth row, from the partner.
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("好的，下午两点见", ((Massege1) list.getAdapter().getItem(4)).getMsg());
    }

    /**
     * Without READ_EXTERNAL_STORAGE the add button only toasts; with it, the chat asks for a
     * gallery pick, uploads the chosen file and shows it as its own image message.
     */
    @Test
    public void aGalleryImageIsUploadedAndShown() throws Throwable {
        loginAs("qiuzhi");
        ListView list = chat("1_1", "at-qiuzhi");
        ChatActivity chat = (ChatActivity) list.getContext();
        waitFor(() -> list.getAdapter().getCount() == 2);
        tap(chat.findViewById(R.id.iv_add));
        assertEquals("没有访问手机相册权限", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(chat.findViewById(R.id.iv_add));
        // The pick is started for a result, so the test hands back its own file as the chosen
        // image.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(chat.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), PNG);
        // receiveResult delivers the result to the activity as the gallery would, with the file's
        // Uri as data.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Massege6 is the bean for an own image; its url is where the server stored the upload.
        String url = ((Massege6) list.getAdapter().getItem(2)).getImg();
        assertEquals(Gravity.END, side(row(list, 2)));
        // Downloading that url must return the written bytes unchanged.
        assertArrayEquals(PNG, x.http().getSync(new RequestParams(url), byte[].class));
        // The partner's list shows an image message as [图片] rather than its url.
        assertEquals("[图片]", im("chatlist", "qiye").getJSONArray("data").getJSONObject(0).getString("last_message"));
    }

    /**
     * qiye uploads and sends an image before qiuzhi opens the chat, so it arrives as history;
     * tapping it opens the full-size viewer with its url.
     */
    @Test
    public void anImageTapOpensItFullSize() throws Throwable {
        // The upload answers with the stored image's url in data.
        String url = im("upload/image", "qiye", "base64_string", "iVBORw0KGgo=").getString("data");
        im("sendmsg", "qiye", "uid", "2_2", "message", url, "type", "img");
        loginAs("qiuzhi");
        ListView list = chat("1_1", "at-qiuzhi");
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Massege5 is the bean for a partner's image, shown on the start side.
        assertEquals(url, ((Massege5) list.getAdapter().getItem(2)).getImg());
        assertEquals(Gravity.START, side(row(list, 2)));
        // The row's tv_send_out view takes the tap that opens the viewer.
        tap(row(list, 2).findViewById(R.id.tv_send_out));
        Intent full = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(url, full.getStringExtra("imgsrc"));
        BigImgActivity big = Robolectric.buildActivity(BigImgActivity.class, full).setup().get();
        // The back view finishes the viewer.
        tap(big.findViewById(R.id.tv_buleback));
        assertTrue(big.isFinishing());
    }

    /** The chat server's websocket side: its connections are the sockets open to it. */
    private WebSocketServer chatServer() throws Exception {
        // JobSite keeps its WebSocket server in a private field named chat; reflection reaches it
        // so the test can drop connections from the server side.
        Field chat = JobSite.class.getDeclaredField("chat");
        chat.setAccessible(true);
        return (WebSocketServer) chat.get(site);
    }

    /** The websocket client that the screen or tab holds. */
    private static WebSocketClient socket(Object owner) throws Exception {
        // getDeclaredField looks only at the owner's own class, so the field named client must be
        // declared there and not in a superclass.
        Field field = owner.getClass().getDeclaredField("client");
        field.setAccessible(true);
        return (WebSocketClient) field.get(owner);
    }

    /**
     * The messages tab and an open chat each hold their own socket: leaving the chat closes only
     * its socket, and leaving the tab closes the list's.
     */
    @Test
    public void leavingTheChatOrTheMessagesTabClosesItsSocket() throws Throwable {
        loginAs("qiuzhi");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = main.findViewById(R.id.rg_tab);
        tabs.check(R.id.rb_news);
        // After the tab check, the fragment in fl_content is the messages list that holds the
        // socket.
        WebSocketClient list = socket(main.getSupportFragmentManager().findFragmentById(R.id.fl_content));
        ListView news = main.findViewById(R.id.ls_news);
        waitFor(() -> news.getAdapter().getCount() == 2 && list.isOpen());
        news.performItemClick(row(news, 0), 0, 0);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, waitForStart(main)).setup();
        WebSocketClient talk = socket(chat.get());
        waitFor(talk::isOpen);
        tap(chat.get(), R.id.iv_back);
        // The back tap finishes the screen, but Robolectric runs the lifecycle only when driven,
        // so pause, stop and destroy are called here.
        chat.pause().stop().destroy();
        waitFor(talk::isClosed);
        // The list's socket survives the chat closing.
        assertTrue(list.isOpen());
        tabs.check(R.id.rb_home);
        // Switching to the home tab closes the list's socket.
        waitFor(list::isClosed);
    }

    /** X3: the background IM service binds its connection, and binds a new one when the server drops it. */
    @Test
    public void theImServiceConnectsAgainWhenTheServerDropsIt() throws Throwable {
        loginAs("qiuzhi");
        // Only create() is called: the socket opens in onCreate, without a start command.
        ServiceController<JWebSocketClientService> service = Robolectric.buildService(JWebSocketClientService.class).create();
        // One row in im_clients means the service bound its first client_id.
        waitFor(() -> site.table("im_clients").size() == 1);
        // Closing every connection from the server side triggers the service's onClose and its
        // delayed retry.
        for (WebSocket socket : chatServer().getConnections()) {
            socket.close();
        }
        waitFor(() -> {
            // The retry is posted five seconds ahead on the main looper; idleFor moves that
            // looper's clock forward so it runs, and the loop repeats until the second bind
            // arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return site.table("im_clients").size() == 2;
        });
        // The new bind belongs to the same member, 2_2.
        assertEquals("2_2", site.table("im_clients").getJSONObject(1).getString("uid"));
        // Destroying the service closes the socket and clears its client, so the retry that the
        // close schedules does nothing.
        service.destroy();
    }

    /**
     * The IM server refuses a wrong access token and an empty image, and fetches from the site the
     * IM token of a receiver that has none yet.
     */
    @Test
    public void theChatServerChecksTokensAndReceivers() throws Throwable {
        loginAs("qiuzhi");
        chat("1_1", "at-wrong");
        waitForToast("token验证失败");
        // An empty base64_string is refused with a message instead of a url.
        assertEquals("图片上传失败", im("upload/image", "qiuzhi", "base64_string", "").getString("msg"));

        // a receiver the IM server does not know yet gets its IM token from the site
        Request.find(site.table("members"), "uid", "3").remove("access_token");
        ListView list = chat("3_1", "at-qiuzhi");
        // Opening a chat with member 3 makes the site store a new access_token for that member.
        waitFor(() -> Request.find(site.table("members"), "uid", "3").getString("access_token") != null);
        // A conversation that never had messages shows no rows.
        assertEquals(0, list.getAdapter().getCount());
    }
}
