package com.selnodor.rc.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnodor.rc.R;

import java.util.ArrayList;

/**
 * 单选的列表适配器,选中项的R.id.name高亮
 */
public abstract class TqTwoAdapter<T> extends TqAdapter<T> {

    private int selectedPosition = -1;
    private ColorStateList normalColor;

    public TqTwoAdapter(ArrayList<T> data, int layoutRes) {
        super(data, layoutRes);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView name = view.findViewById(R.id.name);
        if (name != null) {
            if (normalColor == null) {
                normalColor = name.getTextColors();
            }
            boolean selected = position == selectedPosition;
            name.setSelected(selected);
            if (selected) {
                name.setTextColor(0xff1787fb);
            } else {
                name.setTextColor(normalColor);
            }
        }
        return view;
    }
}
