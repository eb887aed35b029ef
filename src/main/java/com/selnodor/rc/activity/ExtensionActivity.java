/*
 * Shows a list of services fetched from the server and opens one of two screens when an item is
 * tapped. onCreate injects the views, registers the activity with ActivityCollectorUtil and calls
 * initView. initView sends a GET request that carries the stored cookies, then binds an adapter to
 * mValueAdd. The handler parses the reply and appends its service entries to that same list.
 * mValueAdd is the state that initView, the adapter and the handler share.
 */
package com.selnodor.rc.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.EvalAdd;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_collect)
public class ExtensionActivity extends MyBaseActivity {

    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    @ViewInject(R.id.lv_collect)
    private ListView lv_collect;
    private TqAdapter<EvalAdd> tqAdapter;
    /**
     * Backing list that the adapter reads and the handler appends to; nothing in this class ever
     * clears it.
     */
    private List<EvalAdd> mValueAdd;

    private String BaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and wires the @Event click handler, so it must run before
        // initView, which reads tv_domy and lv_collect.
        x.view().inject(ExtensionActivity.this);
        ActivityCollectorUtil.addActivity(ExtensionActivity.this);
        BaseUrl= "https://www.jobsite.example/";
        initView();
    }

    /**
     * Built when the activity is constructed, so it is bound to that thread's looper; returning
     * false also lets Handler's own handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages with any other what value, such as the fail code, are ignored, as are
            // replies whose status is not 1.
            if (msg.what == ConfigUtil.successCode) {
                JSONObject json = JSON.parseObject(msg.obj.toString());
                if (json.getIntValue("status") == 1) {
                    LogUtils.LOGI("ApplyFragment-msg", msg.obj.toString());
                    // Expects a reply shaped like {"status":1,"data":{"service":[...]}} and turns
                    // the service array into EvalAdd objects.
                    String str2 = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("service").toJSONString();
                    List<EvalAdd> mValueAddTwo = JSONObject.parseArray(str2, EvalAdd.class);
                    mValueAdd.addAll(mValueAddTwo);
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    public void initView() {
        tv_domy.setText("简历推广");
        mValueAdd = new ArrayList<>();
        List<TUser> userList = DBHelper.getInstance().getAppCookies();
        NetParams params = new NetParams(BaseUrl+ "index.php?m=Appapi&c=PersonalService&a=increment");
        // Each stored cookie becomes its own Cookie header in the form name=role.
        for (TUser tUser : userList) {
            params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
        }
        // Passes the handler together with the success and fail codes that handleMessage checks
        // against msg.what.
        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        // The cast holds because mValueAdd was created as an ArrayList, and the adapter keeps that
        // same list, so notifyDataSetChanged shows entries the handler appended.
        tqAdapter = new TqAdapter<EvalAdd>((ArrayList<EvalAdd>) mValueAdd, R.layout.item_value_addtwo) {
            @Override
            public void bindView(ViewHolder holder, EvalAdd obj) {
                holder.setImageUrl(R.id.iv_icon, obj.getIco());
                holder.setText(R.id.tv_name, obj.getName());
                holder.setImageResource(R.id.iv_xiala, R.mipmap.back2);
                // Entries with an empty icon get their name text enlarged to 20.
                if("".equals(obj.getIco())){
                    holder.setTextSize(R.id.tv_name,20);
                }
            }
        };
        int margin = Tools.dip2px(getApplication(), 16);
        lv_collect.setPadding(margin, 0, margin, 0);
        lv_collect.setDivider(new ColorDrawable(0xffe2e2e2));
        lv_collect.setDividerHeight(2);
        lv_collect.setAdapter(tqAdapter);
        lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first two positions open a screen; taps on any later row do nothing,
                // and which service sits at each position follows the server's order.
                if (position == 0) {
                    Intent intent = new Intent(getApplicationContext(), ResumeTopActivity.class);
                    startActivity(intent);
                } else if (position == 1) {
                    Intent intent = new Intent(getApplicationContext(), CatchEyeActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @Event(R.id.tv_buleback)
    private void testInjectOnClick(View v){
        switch (v.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so the collector does not keep a finished activity.
        ActivityCollectorUtil.removeActivity(ExtensionActivity.this);
    }
}
