/*
 * Stand-in for Umeng's social SDK (not served by any registry): the sign-in service can't be reached here,
 * so an authorization answers onError, unless a test has set the next user with testUser(...).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;
    private static Map<String, String> nextUser;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Test hook: the next authorization answers onComplete with this user data. */
    public static void testUser(Map<String, String> data) {
        nextUser = data == null ? null : new HashMap<>(data);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> user = nextUser;
        nextUser = null;
        if (user != null) {
            listener.onComplete(platform, 0, user);
        } else {
            listener.onError(platform, 0, new Throwable("sign-in service unreachable"));
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // no authorization is kept here, so there is nothing left to remove
        listener.onStart(platform);
        listener.onComplete(platform, 1, new HashMap<String, String>());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no sign-in or share ever waits for another app's answer here
    }

    public void release() {
    }
}
