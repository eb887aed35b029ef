/*
 * Splash screen that checks the app version against the server and then routes the user on.
 * onCreate records network status, starts and binds DownloadService, reads the local version code
 * and posts an app_config request. handler1 either shows an update popup or calls login. login
 * waits one second on a background thread; operation then opens PowerActivity on first launch or
 * MainActivity otherwise, or without network has handler show a dialog offering network settings.
 * The popup's download button passes the server's download address to the bound service.
 */
package com.selnodor.rc.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.server.DownloadService;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetCheckUtil;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.SPUtils;
import com.selnodor.rc.utils.UsualDialogger;
import com.selnodor.rc.utils.VersionManagementUtil;

import org.xutils.x;

public class LaunchActivity extends MyBaseActivity {
    private Context mContext;

    /**
     * Read once in onCreate and never rechecked, so turning on the network later does not change
     * the route taken in operation.
     */
    private boolean netStatus = false;
    private int Version;
    public UsualDialogger dialog2 = null;
    public PopupWindow popupwindow;


    /**
     * Stays null until onServiceConnected runs, which happens after bindService returns.
     */
    private DownloadService.DownBinder binder;

    private ServiceConnection connection = new ServiceConnection() {//用于连接活动与服务
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            binder = (DownloadService.DownBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        ActivityCollectorUtil.addActivity(this);
        mContext = this;

        netStatus = NetCheckUtil.checkNet(mContext);

        //绑定服务
        Intent bindIntent = new Intent(this, DownloadService.class);
        // The service is started as well as bound, so it keeps running after unbindService in
        // onDestroy.
        startService(bindIntent);
        try {
            bindService(bindIntent, connection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e("devlog", e.toString());
        }

        // Local version code, compared as text with the server's app_version_no.
        Version = VersionManagementUtil.getVersionCode(this);

        Log.d("devlog", "当前版本：" + Version);
        postdata();
    }

    private void postdata() {
        NetParams params = new NetParams("https://www.jobsite.example/index.php?m=Appapi&c=Index&a=app_config");
        LogUtils.LOGI("plurl", params.toString());
        HttpUtil.HttpsPostX(handler1, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
    }

    private Handler handler1 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only successCode messages act. On any other code neither the popup nor login runs,
            // and the splash stays open.
            if (msg.what == ConfigUtil.successCode) {
                JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                Log.d("devlog", jsonObject.getJSONObject("data").getString("android_download") + "," + jsonObject.getJSONObject("data").getString("app_update") + "," + jsonObject.getJSONObject("data").getString("app_version_no"));
                // Any difference shows the popup, not only a higher server number: with local 12,
                // "13" or "11" shows it, while "12" goes straight to login.
                if (!jsonObject.getJSONObject("data").getString("app_version_no").equals("" + Version)) {
                    //提示更新popupwindow
                    isEdition(jsonObject.getJSONObject("data").getString("android_download"), jsonObject.getJSONObject("data").getString("app_update"), "1.添加图片验证；\n2.添加检查提示更新", jsonObject.getJSONObject("data").getString("app_version_no"));
                    // Shown centred over the whole window once isEdition has built it.
                    popupwindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } else {
                    //如果版本号相等
                    login();
                }
            }
            return false;
        }
    });

    private void login() {
        // The wait and operation run off the main thread; the dialog is not built here but
        // requested through handler.
        new Thread() {
            public void run() {
                try {
                    //判断是否是第一次打开应用
                    sleep(1000);
                    operation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Any message, whatever its what, shows the no-network dialog; operation sends 0.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            changeToast();
            return false;
        }
    });

    private void operation() {
        if (netStatus) {
            //  如果是第一次
            Boolean firstCilcked = (Boolean) SPUtils.get(x.app(), "firstCilcked", false);
            if (!firstCilcked) {
                Intent intent = new Intent(mContext, PowerActivity.class);
                startActivity(intent);
                finish();
            } else {
                MyApp.mInstance.setting(this);
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            // Without network, the activity is not finished and stays behind the dialog.
            handler.sendEmptyMessage(0);
        }
    }

    //当前网络无连接
    private void changeToast() {
        //设置提示框
        dialog2 = UsualDialogger.Builder(this)// 设置默认样式的对话框
                .setTitle("提示")
                .setMessage("未连接网络，是否打开网络")
                .setOnConfirmClickListener("确定", new UsualDialogger.onConfirmClickListener() {// 确认事件监听
                    @Override
                    public void onClick(View v) {
                        // Confirm opens the system wireless settings and leaves the dialog open.
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setOnCancelClickListener("取消", new UsualDialogger.onCancelClickListener() {// 默认取消事件监听
                    @Override
                    public void onClick(View v) {
                        // 执行取消操作
                        if (dialog2 != null) {
                            dialog2.dismiss();
                        }
                    }
                }).build().shown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
        // Pairs with bindService in onCreate.
        unbindService(connection);
        if (dialog2 != null) {
            dialog2.dismiss();
        }
    }

    /**
     * Builds the update popup but does not show it; handler1 does. An app_update other than "0"
     * hides the skip button, leaving only download. renewText is shown as the change list, and
     * versionNo is appended to the title.
     */
    public void isEdition(final String android_download, final String app_update, String renewText, String versionNo) {
        View view = getLayoutInflater().inflate(R.layout.dialog_update, null, false);
        // Alpha 90 out of 255 makes the dialog background partly transparent.
        view.findViewById(R.id.dialog).getBackground().setAlpha(90);
        popupwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        ((TextView) view.findViewById(R.id.tv_edition)).setText("升级提醒" + versionNo);
        Button button1 = (Button) view.findViewById(R.id.btn_noEscalation);
        Button button2 = (Button) view.findViewById(R.id.btn_toUpdate);
        ((TextView) view.findViewById(R.id.renew)).setText(renewText);
        if (!app_update.equals("0")) {
            button1.setVisibility(View.GONE);
        }
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping goes on to login; the popup is not dismissed and stays until the
                // activity finishes.
                login();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the download address to the service. login is not called, so the splash
                // remains after the popup closes.
                binder.startDownload(android_download);
                popupwindow.dismiss();
                popupwindow = null;
            }
        });
    }
}
