/*
 * Shrinks and fades pages as they move away from the centre. Pages beyond one position either side
 * are made fully transparent.
 */
package com.selnodor.rc.UI;

import android.view.View;

public class ZoomOutPageTransformer implements CenterViewPager.PageTransformer {

    private static float MIN_SCALE = 0.85f;
    private static float MIN_ALPHA = 0.5f;

    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 1) {
            // Scale falls linearly from 1 at position 0 to MIN_SCALE at ±1. At position 0.5 it is
            // 0.85+0.15×0.5 = 0.925.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Pulls each side page toward the centre. With width 1000, height 600 and scale 0.925,
            // horzMargin is 37.5 and vertMargin is 22.5, so position 0.5 gives a translation of
            // -37.5+11.25 = -26.25.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);                                   //水平移动
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scaleFactor);                                                             //水平方向的缩放比例
            view.setScaleY(scaleFactor);                                                             //垂直方向的缩放比例
            // Maps the scale range 0.85 to 1 onto alpha 0.5 to 1, so a scale of 0.925 gives alpha
            // 0.75.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));  //透明度变化
        } else {
            view.setAlpha(0);
        }
    }
}
