/*
 * TextView that draws its content turned 45 degrees about its centre. Its text is centred by
 * gravity, and its measured size is a square based on the larger measured side, so the turned text
 * has room.
 */
package com.selnodor.rc.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 斜 45° 绘制文字的角标（优惠券）
 */
public class RotateTextView extends TextView {
    private static final float DEGREES = 45f;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // a square box, so the slanted text is not cut off
        int side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        // For example, a text measured at 120x40 becomes 120x120.
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The canvas is rotated between save and restore, so only this view's own text drawing is
        // turned.
        canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
