/*
 * Shows the user's chat conversation list and opens a chat when an entry is tapped. On view
 * creation, initView builds an adapter over mNews and opens a WebSocket. Each message that socket
 * receives is read for a client_id, which is posted to a bind endpoint. On a bind reply with
 * status 1, handler2 requests the chat list, and handler3 refills mNews from it and refreshes the
 * list. The token pair is read once from the application object and sent with both requests and to
 * ChatActivity. onDestroyView closes the socket.
 */
package com.selnodor.rc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.activity.ChatActivity;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.News;
import com.selnodor.rc.im.JWebSocketClientService;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
* 消息列表
* */
@ContentView(R.layout.fg_news)
public class NewsFragment extends MyBaseFragment {
    @ViewInject(R.id.ls_news)
    private ListView ls_news;
    @ViewInject(R.id.empty)
    private LinearLayout empty;

    /**
     * The adapter is built over this same list instance, so handler3 clears and refills it in
     * place and then notifies; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<News> mNews;
    private TqAdapter<News> tqAdapter;
    private Context mContext;
    /**
     * Read once in initView and reused by the bind request, the chat-list request and each
     * ChatActivity launch, so a later change in the application object is not seen.
     */
    private String token;
    private String access_token;
    /**
     * Created and connected in initView and closed in onDestroyView, so it lives only as long as
     * this fragment's view.
     */
    private WebSocketClient client;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields here,
        // so ls_news and empty are set before onViewCreated runs initView.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getActivity();

        initView();
    }

    private void initView() {
        MyApp app = (MyApp) getActivity().getApplicationContext();

        /* 接口验证判断 */
        token = app.getToken();
        access_token = app.getAccess_token();
        mNews = new ArrayList<>();
        //聊天列表项
        tqAdapter = new TqAdapter<News>((ArrayList<News>) mNews, R.layout.news_item) {
            @Override
            public void bindView(ViewHolder holder, News object) {
                // An empty avatar string falls back to the bundled default icon; any other value
                // is loaded as a URL into a round image.
                if ("".equals(object.getAvatar())) {
                    holder.setImageResource(R.id.iv_icon, R.mipmap.sign_man);
                } else {
                    holder.setRoundImageUrl(R.id.iv_icon, object.getAvatar());
                }
                holder.setText(R.id.tv_username, object.getNickname());
                /* 将时间戳转为标准时间 */
                holder.setText(R.id.tv_time, ConfigUtil.timeStr(Long.parseLong(object.getUpdatetime()),1));
                holder.setText(R.id.tv_words, object.getLast_message());
            }
        };
        ls_news.setAdapter(tqAdapter);
        // While mNews has zero items, for example before the chat list reply arrives, the list
        // shows the empty layout instead of rows.
        ls_news.setEmptyView(empty);
        ls_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent view returns the adapter's item, which is the News at the same index
                // in mNews.
                News item = (News) parent.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), ChatActivity.class);
                /* 参数传递 */
                intent.putExtra("token",token);
                intent.putExtra("access_token",access_token);
                intent.putExtra("uid",item.getUid());
                intent.putExtra("nickname",item.getNickname());
                startActivity(intent);
            }
        });

        //先连接WebSocket服务器,收到client_id后将其绑定,绑定成功后再去请求聊天列表
        try {
            // The chain runs in strict order: socket message gives client_id, bind request, then
            // the chat-list request only after the bind reports status 1.
            client = new WebSocketClient(new URI("wss://ws.imservice.example")) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    LogUtils.LOGE("onOpen","wss://ws.imservice.example"+"onOpen");
                }
                @Override
                public void onMessage(String message) {
                    // This callback runs on the WebSocket client's own thread, so nothing touches
                    // views here; the result comes back through handler2. Every message, not only
                    // the first, is parsed for client_id and sends a new bind request.
                    LogUtils.LOGE("onMessage",message);
                    JSONObject jsonObject = JSON.parseObject(message);
                    String client_id = jsonObject.getString("client_id");
                    RequestParams requestParams = new RequestParams("https://im.imservice.example/bind");
                    requestParams.addBodyParameter("access_token",access_token);
                    requestParams.addParameter("token",token);
                    requestParams.addParameter("client_id",client_id);
                    HttpUtil.HttpsPostX(handler2,requestParams,ConfigUtil.charsetName,ConfigUtil.successCode, ConfigUtil.failCode);
                }
                @Override
                public void onClose(int code, String reason, boolean remote) {
                }
                @Override
                public void onError(Exception ex) {
                }
            };
            // connect() returns at once; onOpen and onMessage are called later, once the handshake
            // finishes.
            client.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built as a field initializer, so it delivers replies on the looper of the thread that
     * constructs the fragment. HttpsPostX reports with what set to successCode or failCode; a
     * failure reply is ignored.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode){
                String data = msg.obj.toString();
                JSONObject jsonObject2 = JSON.parseObject(data);
                String status = jsonObject2.getString("status");
                // Only status 1 counts as a successful bind; any other number stops the chain, so
                // the list stays empty.
                if (Integer.parseInt(status) == 1){
                    //绑定成功,请求聊天列表
                    RequestParams requestParams = new RequestParams("https://im.imservice.example/chatlist");
                    requestParams.addBodyParameter("access_token",access_token);
                    requestParams.addParameter("token",token);
                    HttpUtil.HttpsPostX(handler3,requestParams,ConfigUtil.charsetName,ConfigUtil.successCode, ConfigUtil.failCode);
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode){
                LogUtils.LOGE("handler3",msg.obj.toString());
                String data = msg.obj.toString();
                JSONObject jsonObject2 = JSON.parseObject(data);
                String status = jsonObject2.getString("status");
                if (Integer.parseInt(status) == 1){
                    JSONArray jsonArray = JSON.parseObject(msg.obj.toString()).getJSONArray("data");
                    // Clearing first means each chat-list reply replaces the rows rather than
                    // adding to them.
                    mNews.clear();
                    for (int xuhao = 0; xuhao < jsonArray.size(); xuhao++){
                        JSONObject jsonObject = jsonArray.getJSONObject(xuhao);
                        String updatetime = jsonObject.getString("updatetime");
                        String last_message = jsonObject.getString("last_message");
                        // Each entry keeps updatetime and last_message at its top level and the
                        // other party's uid, nickname and avatar under receiver_info.
                        JSONObject jsonObject1 = jsonObject.getJSONObject("receiver_info");
                        String uid = jsonObject1.getString("uid");
                        String nickname = jsonObject1.getString("nickname");
                        String avatar = jsonObject1.getString("avatar");
                        mNews.add(new News (uid, avatar, nickname, updatetime, last_message));
                    }
                    // Called on the handler's thread after the list is rebuilt, so the ListView
                    // redraws from the new mNews.
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing here stops further socket callbacks from sending bind requests after the view is
        // gone.
        client.close();
    }

    /* 启动服务(Service) */
    private void startJWebSClientService(){
        Intent intent = new Intent(mContext, JWebSocketClientService.class);
        getActivity().startService(intent);
    }

}
