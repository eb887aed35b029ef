/*
 * Lets the user block companies through a popup; PupUtil builds it from the base URL, the stored
 * user and handler, and the request result comes back to handler as a toast.
 */
package com.selnodor.rc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.selnodor.rc.R;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.DisplayUtil;
import com.selnodor.rc.utils.PupUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 隐私设置：屏蔽企业
 */
@ContentView(R.layout.activity_privacy_settings)
public class PrivacySettingsActivity extends MyBaseActivity {
    /**
     * Set in onCreate and passed to the popup, which builds its request from it.
     */
    private String BaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.talent-portal.example/";
    }

    @Event({R.id.iv_back, R.id.tv_shield})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_shield:
                // Width is 80% of the figure DisplayUtil returns, truncated to int.
                int popWidth = (int) (DisplayUtil.getScreenRelatedInformation(this) * 0.8);
                PupUtil.initPopEdit(v, R.layout.pup_shield_company, this, popWidth, BaseUrl, handler, DBHelper.getInstance().getLuser());
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Success shows the server's msg field; any other code shows a busy-network toast.
            if (msg.what == ConfigUtil.successCode) {
                ConfigUtil.showToast(x.app(), JSON.parseObject(msg.obj.toString()).getString("msg"));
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
