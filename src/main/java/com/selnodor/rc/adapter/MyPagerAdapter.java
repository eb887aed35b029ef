/*
 * Pages a fixed list of ready-made views in a ViewPager: instantiateItem attaches the view at that
 * position and returns the view itself as the page key, destroyItem detaches it, and
 * isViewFromObject compares by identity.
 */
package com.selnodor.rc.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyPagerAdapter extends PagerAdapter {
    private ArrayList<View> viewLists;

    /**
     * Leaves viewLists null, and getCount reads it, so the list constructor is needed before the
     * adapter is used.
     */
    public MyPagerAdapter(){}
    public MyPagerAdapter(ArrayList<View> mlist) {
        this.viewLists = mlist;
    }

    @Override
    public int getCount() {
        return viewLists.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewLists.get(position));
        return viewLists.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewLists.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
