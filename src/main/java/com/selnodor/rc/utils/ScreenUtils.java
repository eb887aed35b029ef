/*
 * Thin wrapper: width and height come straight from DisplayUtil's two methods.
 */
package com.selnodor.rc.utils;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return DisplayUtil.getScreenRelatedInformation(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtil.getScreenHeight(context);
    }
}
