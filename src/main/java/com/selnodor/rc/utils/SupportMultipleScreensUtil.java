/*
 * Scales a view tree's fixed sizes, margins, padding and text sizes by the ratio of screen width
 * to a 1080 px design. init must run first; until it does, scale stays 1 and nothing changes.
 */
package com.selnodor.rc.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 按屏幕宽度（设计稿 1080px）缩放整个视图树
 */
public class SupportMultipleScreensUtil {
    private static final float BASE_SCREEN_WIDTH = 1080f;
    private static float scale = 1f;

    public static void init(Context context) {
        // A 720 px wide screen gives 0.667, so a 300 px width becomes 200.
        scale = context.getResources().getDisplayMetrics().widthPixels / BASE_SCREEN_WIDTH;
    }

    public static void scale(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative constants
            // and stay unchanged.
            if (params.width > 0) {
                params.width = (int) (params.width * scale);
            }
            if (params.height > 0) {
                params.height = (int) (params.height * scale);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
                margin.setMargins((int) (margin.leftMargin * scale), (int) (margin.topMargin * scale),
                        (int) (margin.rightMargin * scale), (int) (margin.bottomMargin * scale));
            }
        }
        // Each call multiplies the current values again, so scaling the same view twice applies
        // the factor twice.
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize returns pixels, so setting the size back in px avoids a second density
            // conversion.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i));
            }
        }
    }
}
