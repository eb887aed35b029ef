/*
 * Thin wrappers over android.util.Log, one per log level, each gated by the openLog flag so that
 * all logging routed through this class can be turned off at once.
 */
package com.selnodor.rc.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Private and with no setter here, so its value changes only by editing this line.
     */
    private static boolean openLog = true;

    public static void LOGD(String tag, String msg) {
        if (openLog) {
            Log.d(tag, msg);
        }
    }

    public static void LOGV(String tag, String msg) {
        if (openLog) {
            Log.v(tag, msg);
        }
    }

    public static void LOGI(String tag, String msg) {
        if (openLog) {
            Log.i(tag, msg);
        }
    }

    public static void LOGW(String tag, String msg) {
        if (openLog) {
            Log.w(tag, msg);
        }
    }

    public static void LOGE(String tag, String msg) {
        if (openLog) {
            Log.e(tag, msg);
        }
    }
}
