/*
 * Runs a one-to-one chat screen: it opens a WebSocket, and each incoming frame supplies a
 * client_id that is bound over HTTPS, followed by an online check for the peer and a reload of the
 * message history. Each HTTP call goes through HttpUtil with one of several Handlers as its
 * callback, and every reply is parsed as JSON whose status field equals 1 on success. Text sent
 * from the keyboard or the send button, and images picked from the album, end up as rows in mData,
 * which backs the list adapter. The field cont carries the last typed text from the send step to
 * the online check. If the peer is offline, that check saves the text as an offline message and
 * then clears cont.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.adapter.MutiLayoutAdapter;
import com.selnodor.rc.beans.Massege1;
import com.selnodor.rc.beans.Massege4;
import com.selnodor.rc.beans.Massege5;
import com.selnodor.rc.beans.Massege6;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.Base64Utils;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.PhotoUtil;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//聊天
@ContentView(value = R.layout.activity_chat)
public class ChatActivity extends MyBaseActivity {

    /**
     * The views below are filled by x.view().inject in onCreate; tv_phone and tv_more are hidden
     * again in ininView.
     */
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_phone)
    private ImageView tv_phone;
    @ViewInject(R.id.tv_more)
    private ImageView tv_more;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    @ViewInject(R.id.ls_chat)
    private ListView ls_chat;
    @ViewInject(R.id.iv_add)
    private ImageView iv_add;
    @ViewInject(R.id.et_words)
    private EditText et_words;
    /**
     * Created once in ininView and closed in onDestroy; its onMessage callback drives the bind,
     * the online check and the history load.
     */
    private WebSocketClient client;
    /**
     * Peer id used as the recipient for sends, online checks, history and offline saves; ininView
     * may add a suffix, so uid 35 from a job screen becomes 35_1.
     */
    private String uid;
    private Context mContext;
    private MyApp app;
    /**
     * Last text passed to sendmsg; handler8 reads it to decide on an offline save and resets it to
     * null.
     */
    private String cont;
    private String token;
    private String access_token;
    private MutiLayoutAdapter myAdapter =null;
    /**
     * The list given to myAdapter; each change here is followed by notifyDataSetChanged so the
     * ListView redraws.
     */
    private  List<Object> mData = null;
    /**
     * Set true inside onMessage just before getList, which only loads history when passed true.
     */
    private Boolean web_link = false;
    /**
     * Request codes that onActivityResult matches to tell album picks from camera shots.
     */
    private final static int IMAGE_OPEN = 200;
    private final static int CAMERA_OPEN = 400;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before ininView, because ininView uses the injected views right away.
        x.view().inject(this);
        mContext = this;
        // Paired with removeActivity in onDestroy.
        ActivityCollectorUtil.addActivity(this);
        // Kept so getEvent can check getApp_power before opening the album.
        app = (MyApp) getApplicationContext();
        ininView();
    }



    /**
     * Reads the launch intent, sets up the list and adapter, starts the socket and wires the
     * keyboard send action; the adapter exists before any handler can add rows.
     */
    private void ininView() {
        tv_more.setVisibility(View.INVISIBLE);
        tv_phone.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        // The launching screen picks the uid form: fromJob adds _1, fromResume adds _2, and
        // fromDetail or any other start uses the raw uid unchanged.
        if (intent.getBooleanExtra("fromJob",false)){
             uid = intent.getStringExtra("uid")+"_"+1;
        }else if (intent.getBooleanExtra("fromResume",false)){
             uid = intent.getStringExtra("uid")+"_"+2;
        }else  if (intent.getBooleanExtra("fromDetail",false)){
             uid = intent.getStringExtra("uid");
        }else {
             uid = intent.getStringExtra("uid");
        }

        String nickname = intent.getStringExtra("nickname");
        token = intent.getStringExtra("token");
        access_token = intent.getStringExtra("access_token");
        tv_domy.setText(nickname);
        mData = new ArrayList<>();
        myAdapter = new MutiLayoutAdapter(mContext,mData);
        ls_chat.setAdapter(myAdapter);
/**
 *
 connect 建立成功后触发
 message 收到信息触发
 close 连接关闭触发
 error 异常触发
 * */
        try {
            // Java-WebSocket calls these overrides on its own thread; the work done there only
            // posts HTTP requests, whose replies come back through the Handlers.
            client = new WebSocketClient(new URI("wss://ws.74cms.com")) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                }
                @Override
                public void onMessage(String message) {
                    web_link = true;
                    // Every frame is read as a JSON object for its client_id, which goes to the
                    // bind endpoint together with token; handler7 only logs the reply.
                    String client_id = JSON.parseObject(message).getString("client_id");
                    RequestParams params = new RequestParams("https://im.74cms.com/bind");
                    params.addBodyParameter("access_token", access_token);
                    params.addParameter("token", token);
                    params.addParameter("client_id", client_id);
                    HttpUtil.HttpsPostX(handler7, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

                    // Asks whether the peer uid is online; handler8 gets the reply and may store
                    // cont as an offline message.
                    RequestParams params2 = new RequestParams("https://im.74cms.com/online");
                    params2.addBodyParameter("access_token", access_token);
                    params2.addParameter("uid", uid);
                    HttpUtil.HttpsPostX(handler8, params2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    // web_link is already true here, so the history is fetched again on every
                    // frame and handler2 rebuilds the whole list.
                    getList(web_link);

                }
                @Override
                public void onClose(int code, String reason, boolean remote) {
                }
                @Override
                public void onError(Exception e) {
                }
            };
            //少个判断，没有聊天链接才去连接
            client.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        et_words.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action is handled. Empty input shows a toast and returns true.
                // A real send still returns false, so default handling of the key continues.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    cont = et_words.getText().toString().trim();
                    if ("".equals(cont)){
                        ConfigUtil.showToast(mContext, "输入内容不能为空！");
                        return true;
                    }else {
                        // Same request as the send button; the reply goes to handler, which
                        // appends the sent text as a row.
                        RequestParams params = new RequestParams("https://im.74cms.com/sendmsg");
                        params.addBodyParameter("access_token", access_token);
                        params.addParameter("token", token);
                        params.addParameter("uid", uid);
                        params.addParameter("message", cont);
                        params.addParameter("type", "text");
                        HttpUtil.HttpsPostX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    }
                }
                return false;
            }
        });

    }

    /**
     * Posts a history request for uid when the flag is true; handler2 parses the reply.
     */
    private void getList(Boolean web_link) {
        if (web_link) {
            RequestParams params = new RequestParams("https://im.74cms.com/messagelist");
            params.addBodyParameter("access_token", access_token);
            params.addParameter("token", token);
            params.addParameter("uid", uid);
            HttpUtil.HttpsPostX(handler2, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        }
    }
    /**
     * Reply to a text send. On status 1 it appends a Massege4 row built from
     * data.sender_info.avatar, data.message and data.time, then clears the input. The online check
     * is sent last, so handler8 still sees the cont set before this send.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGE("send-msg",msg.obj.toString());
                // Status arrives as a string and is parsed, so "1" becomes 1 and any other value
                // skips the update.
                int status = Integer.parseInt(JSON.parseObject(msg.obj.toString()).getString("status"));
                if (status==1){
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String avatar = jsonObject.getJSONObject("sender_info").getString("avatar");
                    String message = jsonObject.getString("message");
                    String time = jsonObject.getString("time");
                    time = ConfigUtil.timeStr(Long.parseLong(time),2);
                    mData.add(new Massege4(avatar,message,time));
                    myAdapter.notifyDataSetChanged();
                    // Selecting the position equal to the row count scrolls the list to the newest
                    // row.
                    ls_chat.setSelection(mData.size());
                    et_words.setText("");
                    RequestParams params2 = new RequestParams("https://im.74cms.com/online");
                    params2.addBodyParameter("access_token", access_token);
                    params2.addParameter("uid", uid);
                    HttpUtil.HttpsPostX(handler8, params2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                }
            }
            return false;
        }
    });
    /**
     * Reply to the history request. On status 1 it clears mData and rebuilds it in server order;
     * otherwise it shows the server's msg as a toast.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGE("chat-msg",msg.obj.toString());
                JSONArray jsonArray;
                JSONObject  temp_json;
                JSONObject sender_info;
                String sender_uid;
                String message_type;
                int status = Integer.parseInt(JSON.parseObject(msg.obj.toString()).getString("status"));
                if (status==1){
                    mData.clear();
                    myAdapter.notifyDataSetChanged();
                    jsonArray = JSON.parseObject(msg.obj.toString()).getJSONArray("data");
                        for (int i=0;i<jsonArray.size();i++){
                            temp_json = jsonArray.getJSONObject(i);
                            sender_info = temp_json.getJSONObject("sender_info");
                            sender_uid = sender_info.getString("uid");
                            message_type = temp_json.getString("message_type");
                            // Rows whose sender uid exactly equals uid become Massege1 for text or
                            // Massege5 otherwise. Any other sender gets Massege4 or Massege6, the
                            // same classes the send handlers add. For example, with uid 35, a
                            // sender 35 img row becomes Massege5, and a sender 12 text row becomes
                            // Massege4.
                            if (uid.equals(sender_uid)){
                                if ("text".equals(message_type)){
                                    // addtime is a numeric string turned into a long and formatted
                                    // by ConfigUtil.timeStr with mode 2, the same mode used for
                                    // the send replies.
                                    mData.add(new Massege1( temp_json.getJSONObject("sender_info").getString("avatar"),temp_json.getString("message"),ConfigUtil.timeStr(Long.parseLong(temp_json.getString("addtime")),2) ));
                                }else {
                                    mData.add(new Massege5( temp_json.getJSONObject("sender_info").getString("avatar"),temp_json.getString("message"),ConfigUtil.timeStr(Long.parseLong(temp_json.getString("addtime")),2)));
                                }
                            }else{
                                if ("text".equals(message_type)){
                                    mData.add(new Massege4( temp_json.getJSONObject("sender_info").getString("avatar"),temp_json.getString("message"),ConfigUtil.timeStr(Long.parseLong(temp_json.getString("addtime")),2)));
                                }else {
                                    mData.add(new Massege6( temp_json.getJSONObject("sender_info").getString("avatar"),temp_json.getString("message"),ConfigUtil.timeStr(Long.parseLong(temp_json.getString("addtime")),2)));
                                }
                            }
                    }
                    // When a successful reply also carries the server text saying the receiving
                    // user was not found, a user token is requested for uid with a GET; handler7
                    // only logs that reply.
                    if (TextUtils.equals(JSON.parseObject(msg.obj.toString()).getString("msg"),"没有找到接收消息的用户")){
                        RequestParams params = new RequestParams("https://www.talent-portal.example/index.php?m=appapi&c=im&a=set_user_token");
                        params.addParameter("uid", uid);
                        HttpUtil.TqGetX(handler7, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    }
                }else {
                    //返回的聊天记录失败原因
                    String error = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(mContext, error);
                }
                // Runs on failure too, so the list is redrawn and scrolled whichever branch ran.
                myAdapter.notifyDataSetChanged();
                ls_chat.setSelection(mData.size());
            }
            return false;
        }
    });
    /**
     * Reply to an image upload. On status 1 the returned data string is sent as an img message to
     * uid, and handler4 handles the send reply.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtils.LOGE("file-msg",msg.obj.toString());
            if (msg.what == ConfigUtil.successCode) {
                int status = Integer.parseInt(JSON.parseObject(msg.obj.toString()).getString("status"));
                if (status==1){
                    String image_string = JSON.parseObject(msg.obj.toString()).getString("data");
                    RequestParams params = new RequestParams("https://im.74cms.com/sendmsg");
                    params.addBodyParameter("message", image_string);
                    params.addBodyParameter("uid", uid);//接收人
                    params.addBodyParameter("type", "img");//消息类型
                    params.addParameter("access_token", access_token);
                    params.addParameter("token", token);
                    HttpUtil.HttpsPostX(handler4, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                }else {
                    //返回的上传图片失败原因
                    String error = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(mContext, error);
                }

            }
            return false;
        }
    });

    /**
     * Reply to an image send. On status 1 it appends a Massege6 row. No online check follows, so
     * cont plays no part for images.
     */
    private Handler handler4 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtils.LOGE("handler4-msg",msg.obj.toString());
            if (msg.what == ConfigUtil.successCode) {
                int status = Integer.parseInt(JSON.parseObject(msg.obj.toString()).getString("status"));
                if (status==1){
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String avatar = jsonObject.getJSONObject("sender_info").getString("avatar");
                    String message = jsonObject.getString("message");
                    String time = jsonObject.getString("time");
                    time = ConfigUtil.timeStr(Long.parseLong(time),2);
                    mData.add(new Massege6(avatar, message, time));
                    myAdapter.notifyDataSetChanged();
                    ls_chat.setSelection(mData.size());
                }
            }
            return false;
        }
    });
    /**
     * Shared by the bind request and the user-token request; it only logs replies whose status is
     * 1.
     */
    private Handler handler7 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                int status = Integer.parseInt(JSON.parseObject(msg.obj.toString()).getString("status"));
                if (status==1){
                    LogUtils.LOGI("chat_bind",msg.obj.toString());
                }
            }
            return false;
        }
    });
    /**
     * Reply to an online check, coming either from onMessage or after a text send.
     */
    private Handler handler8 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("chat_online",msg.obj.toString());
                // getIntValue yields 0 when status is missing, so a reply without it counts the
                // same as offline.
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                // 对方不在线时保存为离线消息
                if (status==0 && !TextUtils.isEmpty(cont)){
                    // Saves the last text as an offline message, together with the peer uid and
                    // the time in seconds; handler9 only logs the reply.
                    NetParams params = new NetParams("https://www.talent-portal.example/index.php?m=Appapi&c=Im&a=not_online");
                    params.addBodyParameter("uid", uid);
                    params.addParameter("message", cont);
                    // Milliseconds divided by 1000 and cast to int, so 1700000000123 becomes
                    // 1700000000.
                    params.addParameter("time", (int)(System.currentTimeMillis()/1000));
                    HttpUtil.HttpsPostX(handler9, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                }
                // Cleared after every successful reply, online or not, so a later check from
                // onMessage cannot save the same text again.
                cont = null;
            }
            return false;
        }
    });
    private Handler handler9 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("chat_online",msg.obj.toString());
            }
            return false;
        }
    });



    /**
     * Opens any image picker; the chosen item comes back to onActivityResult under IMAGE_OPEN.
     */
    protected void getImageFromAlbum(){
        Intent openAlbumIntent = new Intent(
                Intent.ACTION_PICK);
        openAlbumIntent.setType("image/*");
        startActivityForResult(openAlbumIntent, IMAGE_OPEN);

    }
    /**
     * Starts the camera only when external storage reports MEDIA_MOUNTED; the result reaches the
     * CAMERA_OPEN case, which just asks the user to use the album.
     */
    protected void getImageFromCamera(){
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)){
            Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(getImageByCamera,CAMERA_OPEN);

        }else{
            Toast.makeText(getApplicationContext(),"请确认已经插入SD卡",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * resultCode is not checked; for IMAGE_OPEN, only the null check on data decides whether an
     * upload starts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IMAGE_OPEN:
                if(data!=null) {
                    Uri image_uri = data.getData();
                    // Turns the picked content Uri into a file path, whose file is then
                    // Base64-encoded whole into the upload body; handler3 handles the reply.
                    String image_url = PhotoUtil.getPath(mContext,image_uri);
                    LogUtils.LOGE("img-url",image_url);
                    RequestParams params = new RequestParams("https://im.74cms.com/upload/image");
                    params.addBodyParameter("base64_string", Base64Utils.fileToBase64(new File(image_url)));
                    params.addParameter("access_token", this.access_token);
                    params.addParameter("token", this.token);
                    HttpUtil.HttpsPostX(handler3, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                }
                break;
            case CAMERA_OPEN://拍照暂不支持，目前只能从相册获取图片
                Uri uri_camera=data.getData();
                ConfigUtil.showToast(mContext, "请从相册选择图片");
                break;

        }
    }

    /**
     * xUtils binds this method as the click listener for the send button, the back arrow and the
     * add icon.
     */
    @Event(value = {R.id.tv_send, R.id.iv_back,R.id.iv_add}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_add:
                // Album access depends on the app-wide power flag; without it only a toast is
                // shown.
                if (app.getApp_power()){
                    getImageFromAlbum();
                }else {
                    ConfigUtil.showToast(x.app(), "没有访问手机相册权限");
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                // Same flow as the keyboard send. cont is set before the request, so handler then
                // handler8 can store it offline if the peer is away.
                cont = et_words.getText().toString().trim();
                if ("".equals(cont)){
                    ConfigUtil.showToast(mContext, "输入内容不能为空！");
                }else {
                    RequestParams params = new RequestParams("https://im.74cms.com/sendmsg");
                    params.addBodyParameter("access_token", access_token);
                    params.addParameter("token", token);
                    params.addParameter("uid", uid);
                    params.addParameter("message", cont);
                    params.addParameter("type", "text");
                    HttpUtil.HttpsPostX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the socket opened in ininView, then deregisters this activity, matching
        // addActivity in onCreate.
        client.close();
        ActivityCollectorUtil.removeActivity(this);
    }



}
