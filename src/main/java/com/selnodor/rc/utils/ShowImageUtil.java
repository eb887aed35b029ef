/*
 * Loads network images into ImageViews with Picasso in three ways: as-is, scaled to fit inside the
 * view, or cropped to a circle by CircleTransform. Each method returns without loading when the
 * view is null or the URL is empty, so the view keeps what it already shows.
 */
package com.selnodor.rc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class ShowImageUtil {

    /**
     * 圆形图片
     */
    public static void displayRoundness(ImageView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(view.getContext()).load(url).transform(new CircleTransform()).into(view);
    }

    /**
     * 普通图片
     */
    public static void displaydDfault(ImageView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(view.getContext()).load(url).into(view);
    }

    /**
     * 普通图片,按控件大小完整显示
     */
    public static void displaydDfault2(ImageView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // fit waits until the view has a size, and centerInside scales the whole image inside it
        // without cropping.
        Picasso.with(view.getContext()).load(url).fit().centerInside().into(view);
    }

    private static class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Crops the centered square: a 300x200 source gives size 200, x 50 and y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso requires a transform that returns a new bitmap to recycle its input.
            // createBitmap can return the source itself for a full-size crop, and that bitmap must
            // not be recycled here.
            if (squared != source) {
                source.recycle();
            }
            // A bitmap with no known config gets ARGB_8888, which also keeps the corners outside
            // the circle transparent.
            Bitmap.Config config = squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888;
            Bitmap result = Bitmap.createBitmap(size, size, config);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            squared.recycle();
            return result;
        }

        /**
         * The key lets Picasso cache circular results apart from plain loads of the same URL.
         */
        @Override
        public String key() {
            return "circle";
        }
    }
}
