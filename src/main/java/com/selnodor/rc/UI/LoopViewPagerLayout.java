/*
 * Auto-scrolling banner built as a RelativeLayout. initializeData lazily adds a ViewPager and a
 * bottom row of dot views, and setLoopData fills the pager through LoopAdapter, which repeats the
 * list LOOP_TIMES times so that swiping never reaches an end. startLoop posts loopRunnable on a
 * main-thread Handler, which moves one page forward every loop_ms. Set the dot backgrounds and the
 * image listener before calling setLoopData, because dots are only recoloured on page changes and
 * images load when pages are created. Dragging pauses the timer, and detaching from the window
 * cancels it.
 */
package com.selnodor.rc.UI;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * @description:自动轮播的banner(ViewPager + 底部指示器)
 */
public class LoopViewPagerLayout extends RelativeLayout {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Delay in milliseconds between automatic page advances; it is also the pause that restarts
     * whenever a scroll comes to rest.
     */
    private int loop_ms = 3000;
    /**
     * Scroll animation length in milliseconds for the replaced scroller; zero or a negative value
     * falls back to the duration that ViewPager asks for.
     */
    private int loop_duration = 800;
    private LoopStyle loop_style = LoopStyle.Empty;
    private IndicatorLocation indicatorLocation = IndicatorLocation.Center;
    /**
     * Drawable resource id for the dots; 0 means the dots keep whatever background they already
     * have.
     */
    private int normalBackground;
    private int selectedBackground;
    private OnLoadImageViewListener onLoadImageViewListener;
    private OnBannerItemClickListener onBannerItemClickListener;
    private ArrayList<BannerInfo> bannerInfoList = new ArrayList<>();
    /**
     * Set by startLoop and cleared by stopLoop; onAttachedToWindow and the drag listener both
     * check it.
     */
    private boolean looping;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself on every run, even with one banner or none, so the timer keeps running and
     * only the page move is skipped.
     */
    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && bannerInfoList.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, loop_ms);
        }
    };

    public LoopViewPagerLayout(Context context) {
        super(context);
    }

    public LoopViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopViewPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoop_ms(int loop_ms) {
        this.loop_ms = loop_ms;
    }

    public void setLoop_duration(int loop_duration) {
        this.loop_duration = loop_duration;
    }

    public void setLoop_style(LoopStyle loop_style) {
        this.loop_style = loop_style;
    }

    public void setIndicatorLocation(IndicatorLocation indicatorLocation) {
        this.indicatorLocation = indicatorLocation;
        // Before initializeData the dot row does not exist; when it is created, it picks up the
        // current location.
        if (indicatorLayout != null) {
            indicatorLayout.setLayoutParams(indicatorParams());
        }
    }

    public void setNormalBackground(int normalBackground) {
        this.normalBackground = normalBackground;
    }

    public void setSelectedBackground(int selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

    public void setOnLoadImageViewListener(OnLoadImageViewListener onLoadImageViewListener) {
        this.onLoadImageViewListener = onLoadImageViewListener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    /**
     * 创建ViewPager和指示器
     */
    public void initializeData(Context context) {
        // Makes repeated calls harmless; setLoopData calls this method every time.
        if (viewPager != null) {
            return;
        }
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicatorLayout, indicatorParams());
        try {
            // 切换动画时间
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new Scroller(context, new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, loop_duration > 0 ? loop_duration : duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 手指拖动时暂停轮播
                if (!looping || state == ViewPager.SCROLL_STATE_SETTLING) {
                    return;
                }
                handler.removeCallbacks(loopRunnable);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    handler.postDelayed(loopRunnable, loop_ms);
                }
            }
        });
    }

    public void setLoopData(ArrayList<BannerInfo> data) {
        initializeData(getContext());
        // Null becomes an empty list; the list that is passed in is kept itself, not copied.
        bannerInfoList = data != null ? data : new ArrayList<BannerInfo>();
        int size = bannerInfoList.size();
        viewPager.setAdapter(new LoopAdapter());
        indicatorLayout.removeAllViews();
        // A single banner gets no dots, and because the adapter count then equals the size, it
        // cannot be swiped around.
        if (size > 1) {
            int dot = dp(8);
            for (int i = 0; i < size; i++) {
                View view = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot, dot);
                lp.leftMargin = lp.rightMargin = dp(4);
                indicatorLayout.addView(view, lp);
            }
            // 从中间开始,左右都可以无限滑动
            int start = size * (LoopAdapter.LOOP_TIMES / 2);
            viewPager.setCurrentItem(start, false);
            updateIndicator(start);
        }
    }

    public void startLoop() {
        looping = true;
        // Removing first stops repeated startLoop calls from queueing two runnables that would
        // each advance the page.
        handler.removeCallbacks(loopRunnable);
        handler.postDelayed(loopRunnable, loop_ms);
    }

    public void stopLoop() {
        looping = false;
        handler.removeCallbacks(loopRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the runnable but keeps the flag, so a banner that was looping resumes
        // here.
        if (looping) {
            startLoop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(loopRunnable);
        super.onDetachedFromWindow();
    }

    private void updateIndicator(int position) {
        int size = bannerInfoList.size();
        if (size == 0) {
            return;
        }
        // Maps a repeated page index to its banner: with 3 banners, page 15004 gives dot 1.
        int current = position % size;
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            int bg = i == current ? selectedBackground : normalBackground;
            if (bg != 0) {
                indicatorLayout.getChildAt(i).setBackgroundResource(bg);
            }
        }
    }

    private LayoutParams indicatorParams() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        if (indicatorLocation == IndicatorLocation.Left) {
            lp.addRule(ALIGN_PARENT_LEFT);
        } else if (indicatorLocation == IndicatorLocation.Right) {
            lp.addRule(ALIGN_PARENT_RIGHT);
        } else {
            lp.addRule(CENTER_HORIZONTAL);
        }
        lp.leftMargin = lp.rightMargin = lp.bottomMargin = dp(10);
        return lp;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 4dp at density 2.625 is 10.5, and adding 0.5 before
        // truncating gives 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class LoopAdapter extends PagerAdapter {
        static final int LOOP_TIMES = 10000;

        @Override
        public int getCount() {
            int size = bannerInfoList.size();
            // For example, 3 banners give 30000 pages, while 0 or 1 banner gives exactly that
            // many.
            return size > 1 ? size * LOOP_TIMES : size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % bannerInfoList.size();
            // A listener may supply its own ImageView, but FIT_XY is forced on it either way.
            ImageView imageView = onLoadImageViewListener != null
                    ? onLoadImageViewListener.createImageView(container.getContext())
                    : new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (onLoadImageViewListener != null) {
                onLoadImageViewListener.onLoadImageView(imageView, bannerInfoList.get(index).data);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the real banner index, from 0 to size - 1, together with the whole
                    // list, rather than the repeated page position.
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener.onBannerClick(index, bannerInfoList);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
