/*
 * Receives the WeChat SDK's payment result. Each incoming intent, from onCreate or from
 * onNewIntent, goes to handleIntent, which calls back onResp on this activity. onResp turns a pay
 * response into a WxPayEvent and finishes the activity, so the activity stays only while a
 * response is handled.
 */
package com.selnodor.rc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selnodor.rc.listener.WxPayEvent;
import com.selnodor.rc.utils.Constants;
import com.selnodor.rc.utils.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调，结果以 WxPayEvent 发给订阅的界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the running activity receives a new intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.LOGI("wxpay", "errCode=" + resp.errCode + " errStr=" + resp.errStr);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only errCode 0 counts as paid; cancel and error codes both post false.
            EventBus.getDefault().post(new WxPayEvent(resp.errCode == 0));
        }
        finish();
    }
}
