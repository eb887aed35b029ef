/*
 * Reads the default display's metrics through the window service and returns one dimension in
 * pixels, logging width, height, density DPI, density and scaled density under the "display" tag
 * on each call. Both methods repeat the same lookup and differ only in which field they return.
 * When the service lookup yields null, they skip the log and return 0.
 */
package com.selnodor.rc.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {

    /**
     * @param context
     * @return 获取屏幕的宽度
     */
    public static int getScreenRelatedInformation(Context context) {
        // Stays 0 when no WindowManager is available, so callers get 0 rather than an exception in
        // that case.
        int widthPixels = 0;

        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            // getMetrics fills dm in place with the default display's current values.
            windowManager.getDefaultDisplay().getMetrics(dm);
            widthPixels = dm.widthPixels;// 屏幕宽度
            // The height and density values are read only for the log line below; the method
            // returns widthPixels alone.
            final int heightPixels = dm.heightPixels;// 屏幕高度
            final int densityDpi = dm.densityDpi;// 屏幕密度打得DPI
            final float density = dm.density;// 屏幕密度(0.75/1.0/1.5)
            final float scaledDensity = dm.scaledDensity;// 屏幕密度(0.75/1.0/1.5)
            LogUtils
                .LOGD(
                    "display",
                    "widthPixels = " + widthPixels + ",heightPixels = " + heightPixels + "\n,densityDpi = "
                        + densityDpi + "\n,density = " + density + ",scaledDensity = "
                        + scaledDensity);
        }
        // Example: on a 1080x1920 display this returns 1080, and when the window service is
        // missing it returns 0.
        return widthPixels;
    }

    /**
     * 获取屏幕的高度
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        // Uses the same fallback of 0 as the width method when the window service is null.
        int heightPixels = 0;
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            final int widthPixels = dm.widthPixels;// 屏幕宽度
            // This is the only metric returned; the others exist only for the log line.
            heightPixels = dm.heightPixels;// 屏幕高度
            final int densityDpi = dm.densityDpi;// 屏幕密度打得DPI
            final float density = dm.density;// 屏幕密度(0.75/1.0/1.5)
            final float scaledDensity = dm.scaledDensity;// 屏幕密度(0.75/1.0/1.5)
            LogUtils
                .LOGD(
                    "display",
                    "widthPixels = " + widthPixels + ",heightPixels = " + heightPixels + "\n,densityDpi = "
                        + densityDpi + "\n,density = " + density + ",scaledDensity = "
                        + scaledDensity);
        }
        return heightPixels;
    }

}
