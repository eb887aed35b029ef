/*
 * Shows a paged list of package usage records from the setmeal_detail endpoint, using cookies
 * stored in the local database. Requests go through HttpUtil; the handler parses each JSON reply,
 * appends its "log" entries to one shared list and records whether every page has arrived. A fixed
 * header row sits first in that list, and the adapter draws it differently from data rows.
 * Reaching the end of the list asks for the next page until isfull is true.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Boring;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：套餐使用明细
 */
@ContentView(R.layout.activity_collect_extend)
public class ExplainActivity extends MyBaseActivity implements MyListViewUtils.LoadListener {
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    private Context mContext;
    private String BaseUrl ;
    @ViewInject(R.id.mlv_extend)
    private MyListViewUtils lv_collect;
    /**
     * The first request sends no page parameter; onLoad raises this counter to 2 before its first
     * call.
     */
    private int nowPage = 1;
    /**
     * Taken from data.isfull in each reply; once it is true, onLoad stops requesting.
     */
    private Boolean isfull = false;
    private TqAdapter<Boring> tqAdapter;
    private List<Boring> mBoring;
    private LUser mLUser;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Only replies with status 1 are used, and other codes are ignored. For example,
                // {"status":1,"data":{"log":[...],"isfull":false}} appends the rows and keeps
                // paging on.
                case ConfigUtil.successCode:
                    //    此为套餐使用明细网络请求返回的具体内容
                    LogUtils.LOGI("explain", msg.obj.toString());
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        String log = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("log").toJSONString();
                        isfull = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");
                        List<Boring> tempBoring = JSONObject.parseArray(log, Boring.class);
                        mBoring.addAll(tempBoring);
                        tqAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.jobsite.example/";
        mContext = ExplainActivity.this;
        initView();
    }

    private void initView() {
        tv_domy.setText("套餐使用明细");
        //listview的使用
        mBoring = new ArrayList<>();
        // Header row kept in the same list as the data; bindView recognises it by the "操作类型"
        // value.
        mBoring.add(new Boring("操作类型", "操作时间"));
        DBHelper dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        List<TUser> cookies = dbHelper.getAppCookies();
        NetParams netParams = new NetParams(BaseUrl + "index.php?m=appapi&c=CompanyService&a=setmeal_detail");
        // Each stored cookie is sent as a separate Cookie header in the form name=role.
        for (TUser cook:cookies) {
            netParams.addHeader("Cookie", cook.getName() + "=" + cook.getRole());
        }
        HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);


        tqAdapter = new TqAdapter<Boring>((ArrayList<Boring>) mBoring, R.layout.item_set_explain) {
            @Override
            public void bindView(ViewHolder holder, Boring obj) {

                if ("操作类型".equals(obj.getLog_value())) {
                    holder.setText(R.id.tv_cont, obj.getLog_value());
                    holder.setText(R.id.tv_right, obj.getLog_addtime());
                } else {
                    holder.setText(R.id.tv_cont, obj.getLog_value());
                    // Data rows hold a numeric add time, which parseLong reads and stringToTime
                    // formats in mode 1; the text is then greyed.
                    holder.setText(R.id.tv_right, ConfigUtil.stringToTime(Long.parseLong(obj.getLog_addtime()), 1));
                    holder.setTextColor(R.id.tv_right, 0xff999999);
                }
            }
        };
        lv_collect.setDivider(new ColorDrawable(0xffdcdcdc));
        lv_collect.setDividerHeight(1);
        lv_collect.setInteface(this);
        lv_collect.setAdapter(tqAdapter);
        lv_collect.setEmptyView(findViewById(R.id.empty));
    }

    @Event({R.id.tv_buleback})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    @Override
    public void onLoad() {
        // The request is asynchronous, so the notify and loadComplete calls here run before the
        // reply arrives; the handler refreshes the list again when the rows come in.
        if (!isfull) {
            nowPage++;
            NetParams netParams = new NetParams(BaseUrl + "index.php?m=appapi&c=CompanyService&a=setmeal_detail");
            netParams.addParameter("page", nowPage);
            for (TUser cook:DBHelper.getInstance().getAppCookies()) {
                netParams.addHeader("Cookie", cook.getName() + "=" + cook.getRole());
            }
            HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            tqAdapter.notifyDataSetChanged();
            lv_collect.loadComplete();
        } else {
            // When every page is in, it waits 2 seconds, shows a toast and ends the loading state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(), "已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    lv_collect.loadComplete();
                }
            }, 2000);
        }
    }

    @Override
    public void PullLoad() {
        // Pull-to-refresh sends no request; after 1 second it only refreshes the view and ends the
        // loading state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                lv_collect.loadComplete();
            }
        }, 1000);
    }
}
