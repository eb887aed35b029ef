/*
 * Requests account cancellation and shows whether a request is pending. The starting state comes
 * from the isLogout extra, where a missing extra counts as 2, meaning nothing pending; a
 * successful request switches the screen to the pending state. While pending the status text shows
 * and the button is hidden, so a second request cannot be sent from here.
 */
package com.selnodor.rc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.NetParams;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 账号注销：isLogout 为 2 表示没有待审核的注销申请
 */
@ContentView(R.layout.activity_logout)
public class LogoutActivity extends MyBaseActivity {
    @ViewInject(R.id.tv_state)
    private TextView tv_state;
    @ViewInject(R.id.btn_logout)
    private Button btn_logout;
    private String BaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.jobsite.example/";
        // Example: isLogout 1 shows the pending state; no extra reads as 2 and shows the button.
        showState(getIntent().getIntExtra("isLogout", 2) != 2);
    }

    private void showState(boolean reviewing) {
        tv_state.setText(reviewing ? "审核中" : "");
        btn_logout.setVisibility(reviewing ? View.GONE : View.VISIBLE);
    }

    @Event({R.id.iv_back, R.id.btn_logout})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_logout:
                NetParams params = new NetParams(BaseUrl + "index.php?m=Appapi&c=Company&a=cancellation");
                // The request is authenticated by sending each stored cookie as its own Cookie
                // header.
                for (TUser tu : DBHelper.getInstance().getAppCookies()) {
                    params.addHeader("Cookie", tu.getName() + "=" + tu.getRole());
                }
                // Disabled until handler answers, so repeated taps cannot start overlapping
                // requests.
                btn_logout.setEnabled(false);
                HttpUtil.HttpsPostX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Re-enabled on every reply, success or failure; a status of 1 then hides it anyway.
            btn_logout.setEnabled(true);
            if (msg.what == ConfigUtil.successCode) {
                JSONObject object = JSON.parseObject(msg.obj.toString());
                if (object.getIntValue("status") == 1) {
                    showState(true);
                }
                // The server message is shown whatever the status.
                ConfigUtil.showToast(x.app(), object.getString("msg"));
            } else {
                ConfigUtil.showToast(x.app(), "网络忙");
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
