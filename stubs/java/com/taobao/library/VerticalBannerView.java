// Stand-in for com.taobao.library's VerticalBannerView (not served by any registry): shows its adapter's items one at a time,
// sliding up to the next item every few seconds.
package com.taobao.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class VerticalBannerView extends FrameLayout {
    private static final int GAP = 4000;
    private static final int ANIM_DURATION = 500;
    private BaseBannerAdapter mAdapter;
    private View mItemView;
    private int mPosition;
    private boolean mStarted;

    private final Runnable mSwitch = new Runnable() {
        @Override
        public void run() {
            mPosition = (mPosition + 1) % mAdapter.getCount();
            showItem(true);
            postDelayed(this, GAP);
        }
    };

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseBannerAdapter adapter) {
        removeCallbacks(mSwitch);
        mStarted = false;
        mAdapter = adapter;
        mPosition = 0;
        removeAllViews();
        mItemView = null;
    }

    public void start() {
        if (mAdapter == null || mStarted || mAdapter.getCount() == 0) {
            return;
        }
        mStarted = true;
        showItem(false);
        if (mAdapter.getCount() > 1) {
            postDelayed(mSwitch, GAP);
        }
    }

    @SuppressWarnings("unchecked")
    private void showItem(boolean animate) {
        if (mItemView == null) {
            mItemView = mAdapter.getView(this);
            addView(mItemView);
        }
        mAdapter.setItem(mItemView, mAdapter.getItem(mPosition));
        if (animate) {
            Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            in.setDuration(ANIM_DURATION);
            mItemView.startAnimation(in);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mSwitch);
        mStarted = false;
    }
}
