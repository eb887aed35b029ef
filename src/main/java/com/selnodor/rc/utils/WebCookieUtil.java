/*
 * Copies cookies stored in the local database into WebView's CookieManager for one URL, then
 * persists them.
 */
package com.selnodor.rc.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selnodor.rc.beans.TUser;

import java.util.List;

public class WebCookieUtil {

    /**
     * 把登录的cookie同步到WebView
     */
    public static void syncCookie(Context context, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        List<TUser> cookies = DBHelper.getInstance().getAppCookies();
        if (cookies != null) {
            for (TUser cookie : cookies) {
                // Writes each record as name=value, taking the value from the record's getRole
                // field.
                cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getRole());
            }
        }
        // flush exists only from API 21, so older devices persist through CookieSyncManager
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context).sync();
        }
    }
}
