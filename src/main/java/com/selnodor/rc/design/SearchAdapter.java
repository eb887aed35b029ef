/*
 * Backs a filter drop-down list of Category rows: each row shows its name and id, and the name of
 * one selected row is tinted. setItems and setSelectedPosition trigger a redraw, while
 * setSelectColor takes effect only on the next redraw. The name TextView's original colors are
 * captured once, from the first row bound, and reused for every unselected row.
 */
package com.selnodor.rc.design;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnodor.rc.R;
import com.selnodor.rc.beans.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉筛选菜单的列表适配器
 */
public class SearchAdapter extends Madapter {

    private Context mContext;
    private List<Category> items = new ArrayList<>();
    /**
     * -1 matches no position, so no row is highlighted.
     */
    private int selectedPosition = -1;
    private int selectColor = 0xff1787fb;
    private ColorStateList normalColor;

    public SearchAdapter(Context context) {
        this.mContext = context;
    }

    public void setItems(List<Category> items) {
        // A null list becomes an empty one, so getCount and getView never hit null. A non-null
        // list is kept by reference, so outside changes show after the next notify.
        this.items = items != null ? items : new ArrayList<Category>();
        notifyDataSetChanged();
    }

    @Override
    public String getShowKey(int position, String key) {
        Category category = items.get(position);
        // Any key other than "name" returns the id.
        return "name".equals(key) ? category.getName() : category.getId();
    }

    @Override
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public List<?> getItems() {
        return items;
    }

    @Override
    public void setSelectColor(int color) {
        this.selectColor = color;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview, parent, false);
        }
        TextView name = convertView.findViewById(R.id.name);
        TextView code = convertView.findViewById(R.id.code);
        Category category = items.get(position);
        // The colors are captured before any row is tinted, so a recycled row that was highlighted
        // is reset to the layout's default colors rather than to the select color.
        if (normalColor == null) {
            normalColor = name.getTextColors();
        }
        name.setText(category.getName());
        code.setText(category.getId());
        if (position == selectedPosition) {
            name.setTextColor(selectColor);
        } else {
            name.setTextColor(normalColor);
        }
        return convertView;
    }
}
