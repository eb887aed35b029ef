/*
 * Stand-in for Alipay's SDK PayTask (not served by any registry). Payment is a billing service that is not rebuilt:
 * payV2 answers the way Alipay reports a payment the user cancelled (resultStatus 6001), so the app's 支付取消/支付失败 paths run.
 * Only a test's own call to answerPaid(true) makes the next payV2 answer paid (9000); the hook resets after that answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** Test hook: the next payV2 call answers paid (true) or cancelled (false). */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (paid) {
            paid = false;
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
