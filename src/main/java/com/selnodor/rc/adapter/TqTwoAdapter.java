/*
 * Adds a select-and-redraw step to TqGridAdapter: the new position is stored through
 * setSelectPosition, then notifyDataSetChanged makes rows redraw with the new selection.
 */
package com.selnodor.rc.adapter;

import java.util.ArrayList;

/**
 * 单选的列表适配器,选中项的R.id.name高亮,选中后自己刷新
 */
public abstract class TqTwoAdapter<T> extends TqGridAdapter<T> {

    public TqTwoAdapter(ArrayList<T> data, int layoutRes) {
        super(data, layoutRes);
    }

    public void setSelectedPosition(int position) {
        setSelectPosition(position);
        notifyDataSetChanged();
    }
}
