package com.selnodor.rc.UI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 套餐卡片轮播：当前页居中，左右两页露出一部分
 */
public class CenterViewPager extends ViewPager {

    public interface PageTransformer {
        /** position: 0 = centred page, -1 / 1 = left / right neighbour */
        void transformPage(View page, float position);
    }

    public CenterViewPager(Context context) {
        super(context);
    }

    public CenterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Pages get narrower than the pager and are locked in its middle; the neighbours show in the side padding. */
    public void enableCenterLockOfChilds() {
        int side = getResources().getDisplayMetrics().widthPixels / 8;
        setClipToPadding(false);
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
    }

    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer == null ? null : new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // ViewPager measures from the left padding in page widths; count from the centre in page steps
                int clientWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                if (clientWidth > 0) {
                    position = (position * clientWidth - getPaddingLeft()) / (clientWidth + getPageMargin());
                }
                transformer.transformPage(page, position);
            }
        });
    }
}
