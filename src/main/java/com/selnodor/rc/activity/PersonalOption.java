/*
 * Settings screen with a fixed list of four rows (clear cache, check update, help and feedback,
 * contact support), plus back and logout buttons. Row clicks are dispatched by position, so the
 * order in which rows are added to mSetUp must match the cases of the click switch. Logout deletes
 * the stored user and cookies from the local database. It then finishes every tracked activity and
 * opens LoginActivity. Two handlers react to server results: handler clears the user and goes to
 * login on code 1, and handler2 switches the stored user type between 1 and 2 and restarts
 * MainActivity.
 */
package com.selnodor.rc.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.R;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.SetUp;
import com.selnodor.rc.design.MultiListView;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.DataCleanManager;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.Tools;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置页面
 */

@ContentView(R.layout.activity_option)
public class PersonalOption extends MyBaseActivity {
    @ViewInject(R.id.lv_collect)
    private MultiListView lv_collect;
    private TqAdapter<SetUp> tqAdapter;
    private List<SetUp> mSetUp;
    private Context mContext;
    private String BaseUrl;
    private LUser mLUser;
    private DBHelper dbHelper;
    /**
     * Captured from the stored user in initView; handler2 uses it to choose the new type.
     */
    private String utype;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("pop-msg", msg.obj.toString());
                JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                // The code field must hold numeric text, otherwise Integer.parseInt throws.
                String code = jsonObject.getString("code");
                int i = Integer.parseInt(code);
                //返回1成功 0失败
                if (i==1){
                    // The screen changes only if the local user row was actually deleted.
                    Boolean aBoolean = dbHelper.delUser();
                    if (aBoolean){
                        ActivityCollectorUtil.finishAllActivity();
                        Intent intent = new Intent(getApplication(), LoginActivity.class);
                        startActivity(intent);
                    }
                }

            }

            return false;
        }
    });
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("utype-msg", msg.obj.toString());
                JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                String code = jsonObject.getString("code");
                int i = Integer.parseInt(code);
                //返回1成功，切换用户身份 1---2
                if (i==1){
                    // Example: utype "1" is stored as "2", and any other value is stored as "1".
                    Boolean aBoolean = dbHelper.updateUser(Integer.parseInt(utype)==1? "2" :"1");
                    if (aBoolean){
                        ActivityCollectorUtil.finishAllActivity();
                        Intent intent = new Intent(getApplication(), MainActivity.class);
                        startActivity(intent);
                    }
                }

            }

            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        BaseUrl = "https://www.jobsite.example/";
        mContext = this;
        initView();
        ActivityCollectorUtil.addActivity(this);
    }

    private void initView() {
        dbHelper = DBHelper.getInstance();
        // A stored user must exist here, because its utype is read on the next line.
        mLUser = dbHelper.getLuser();
        mSetUp = new ArrayList<>();
        utype = mLUser.getUtype();
        mSetUp.add(new SetUp("清空缓存", null, null));
        mSetUp.add(new SetUp("检查更新", null, null));
        mSetUp.add(new SetUp("帮助与反馈", null, null));
        String kefudianhua = "联系客服  李先生：13900000000";
        mSetUp.add(new SetUp(kefudianhua, null, null));
        // Computed once and captured by the adapter for vertical item padding, and reused below
        // for the list's side padding.
        int dp = Tools.dip2px(mContext, 16);
        tqAdapter = new TqAdapter<SetUp>((ArrayList<SetUp>) mSetUp, R.layout.item_personal_option) {
            @Override
            public void bindView(ViewHolder holder, final SetUp obj) {
                View itemView = holder.getItemView();
                itemView.setPadding(0, dp, 0, dp);
                holder.setText(R.id.title, obj.getTitle());
                holder.setText(R.id.tcont, obj.getTcont());
                holder.setText(R.id.center, obj.getCenter());
                // Every row built here has a title, so the icon is kept for all four.
                if (obj.getTitle() == null) {
                    holder.setImageResource(R.id.back, 0);//标题为空时不显示图标
                }
            }
        };
        lv_collect.setPadding(dp, 0, dp, 0);//左右16dp边距
        lv_collect.setBackgroundColor(Color.parseColor("#ffffff"));
        lv_collect.setDivider(new ColorDrawable(0xffe2e2e2));
        lv_collect.setDividerHeight(1);
        lv_collect.setAdapter(tqAdapter);
        lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the add order above: 0 cache, 1 update, 2 feedback, 3 call.
                switch (position) {
                    case 0:{
                        //缓存
                        DataCleanManager.clearAllCache(mContext);
                        WebStorage.getInstance().deleteAllData();
                        ConfigUtil.showToast(mContext,"缓存已清理");
                    }
                        break;
                    case 1:{
                        //检查更新
                        ConfigUtil.showToast(mContext,"已经是最新了");
                    }
                        break;
                    case 2:{
                        //帮助与反馈
                        Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
                        startActivity(intent);
                    }
                        break;
                    case 3:{
                        //拨打电话
                        new RxPermissions(PersonalOption.this)
                                .request(Manifest.permission.CALL_PHONE)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if (granted) {
                                            Intent phoneIntent = new Intent();
                                            phoneIntent.setAction(Intent.ACTION_CALL);
                                            Uri data = Uri.parse("tel:" + "13900000000");
                                            phoneIntent.setData(data);
                                            startActivity(phoneIntent);
                                        } else {
                                            //权限被拒绝
                                            ConfigUtil.showToast(mContext,"请开启app拨打电话权限");
                                        }
                                    }
                                });
                    }
                        break;
                }
            }
        });
    }

    @Event({R.id.tv_buleback, R.id.logout})
    //注册点击事件
    private void testInjectOnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.logout: {
                //退出账号
                Boolean zhanghao = dbHelper.delUser();
                Boolean cookies = dbHelper.delCookies();
                if (zhanghao && cookies){
                    ActivityCollectorUtil.finishAllActivity();
                    Intent intent = new Intent(getApplication(), LoginActivity.class);
                    startActivity(intent);
                }
            }
            break;
        }
    }



    /**
     * Kills every other process returned for this app first and its own process last, since
     * nothing runs after killing its own.
     */
    public void killAppProcess() {
        //注意：不能先杀掉主进程，否则逻辑代码无法继续执行，需先杀掉相关进程最后杀掉主进程
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mList) {
            if (runningAppProcessInfo.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(runningAppProcessInfo.pid);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed from the collector so finishAllActivity no longer tracks this closed screen.
        ActivityCollectorUtil.removeActivity(this);
    }
}
