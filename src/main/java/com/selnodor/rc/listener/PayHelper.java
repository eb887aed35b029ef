/*
 * Starts the two in-app payment flows, Alipay and WeChat Pay. alipay runs the blocking Alipay SDK
 * call on a new thread and hands the result map back through the caller's Handler. wecahtPay
 * parses a JSON order string into a WeChat PayReq and sends it through the given IWXAPI. Neither
 * method returns the payment outcome directly: Alipay's arrives as a Handler message and WeChat's
 * comes through the WeChat SDK's own callback path.
 */
package com.selnodor.rc.listener;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

public class PayHelper {

    /**
     * Value of msg.what on the message posted by alipay, so the receiving Handler can tell the
     * payment result apart from its other messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    public static void alipay(Activity activity,String orderInfo,Handler mHandler) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the Alipay flow ends; passing true asks the SDK to show its
                // loading UI while it works.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtils.LOGI("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Handler delivers the message on its own looper thread, so the Handler's owner
                // sees the result map as msg.obj with msg.what equal to 1.
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public static void wecahtPay(Activity activity, String orderInfo, IWXAPI api) {
        // Returns null for a null or empty string, which routes to the error toast below.
        JSONObject jsonObject=JSONObject.parseObject(orderInfo);
        if (jsonObject!=null) {
            PayReq req = new PayReq();
            // The WeChat check runs before any field is copied, so no request is sent when WeChat
            // is missing.
            if (!api.isWXAppInstalled()) {
                ConfigUtil.showToast(activity,"请先安装微信");
                return;
            }
            // Keys are lowercase as the order JSON supplies them; a missing key leaves that PayReq
            // field null.
            req.appId = jsonObject.getString("appid");
            req.partnerId = jsonObject.getString("partnerid");
            req.prepayId = jsonObject.getString("prepayid");
            req.nonceStr =jsonObject.getString("noncestr");
            req.timeStamp = jsonObject.getString("timestamp");
            req.packageValue =jsonObject.getString("package");
            req.sign = jsonObject.getString("sign");
            api.sendReq(req);
        }else{
            LogUtils.LOGD("PAY_GET", "返回错误");
            ConfigUtil.showToast(activity,"返回错误");
        }
    }
}
