/*
 * Shared app configuration: the charset name, the site URL, its domain and a websocket endpoint,
 * the login type codes for enterprise and personal users, and success and failure codes. It also
 * shows long toasts and formats timestamps for display. Both time formatters take seconds since
 * the epoch, multiply by 1000 for Date, and pick a pattern from the type argument.
 */
package com.selnodor.rc.utils;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 配置
 */

public class ConfigUtil {
    /**
     * Charset name used for request and response encoding.
     */
    public static final String charsetName = "UTF-8";
    public static final String weburl = "https://www.jobsite.example/";
    public static final String ws="wss://ws.74cms.com";
    public static final String weburlscope = "www.jobsite.example";

    // 登录类型 1.企业；2.求职者
    public static final int enterpriseUsers = 1;
    /**
     * Also the utype value DBHelper.getAppCookies compares against to choose its reordering path.
     */
    public static final int personalUsers = 2;
    public static final int failCode = -1;
    public static final int successCode = 1;
    //企业紧急求聘的判定参数秒
    public static final int promptly = 432000;

    /**
     * 显示一个气泡
     * @param msg 内容
     */
    public static void showToast(Context context,String msg){
        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
    }

    //list时间格式处理
    public static String timeStr(Long time,int type){
        SimpleDateFormat sdf;
        if (type == 1) {
            // A new SimpleDateFormat each call, because that class is not thread-safe to share.
            sdf= new SimpleDateFormat("MM月dd日");
        } else {
            sdf= new SimpleDateFormat("MM月dd日  HH:mm");
        }
        Date date = new Date(time * 1000);
        return sdf.format(date);
    }

    /**
     * Type 1 gives a dashed date, type 2 a dashed date with seconds, and any other value a
     * Chinese-style date; the input is in seconds as in timeStr.
     */
    public static String stringToTime(Long time,int type){
        SimpleDateFormat sdf;
        if (type == 1) {
            sdf= new SimpleDateFormat("yyyy-MM-dd");
        } else if(type==2){
            sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }else{
            sdf= new SimpleDateFormat("yyyy年MM月dd日");
        }
        Date date = new Date(time * 1000);
        return sdf.format(date);
    }

}
