/*
 * Holds the WeChat app id and the flag that identifies Alipay result messages.
 */
package com.selnodor.rc.utils;

/**
 * 微信id和支付宝回调id
 */

public class Constants {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Same value, 1, as PayHelper's private SDK_PAY_FLAG, so a Handler can match PayHelper's
     * Alipay result messages against this constant.
     */
    public static final int SDK_PAY_FLAG = 1;
}
