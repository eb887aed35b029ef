/*
 * Backs a ListView that mixes Category rows with Follow rows showing a company's logo, name,
 * follow time, details and download state. getItemViewType maps each item to one of two types.
 * getView inflates a row for each type once and stores its holder under a tag keyed by type. Later
 * calls reuse that holder and rebind its fields, and only the Context and the caller's list are
 * kept.
 */
package com.selnodor.rc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnodor.rc.R;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.Follow;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.ShowImageUtil;
import com.selnodor.rc.utils.Tools;

import java.util.ArrayList;

public class MutiWrongTwo extends BaseAdapter {
    private Context mContext;
    /**
     * This is the caller's list, stored as passed; remove() edits it directly.
     */
    private ArrayList<Object> mData = null;

    private final static int TYPE_BOOK = 0;
    private final static int TYPE_APP = 1;

    public MutiWrongTwo(Context context, ArrayList<Object> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they are not stable across removal.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void remove(Object o) {
        if (mData != null)
            mData.remove(o);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Other classes fall to BaseAdapter's 0, which equals TYPE_BOOK and would be cast to
        // Category, so only Follow and Category items belong here.
        if (mData.get(position) instanceof Follow) {
            return TYPE_APP;
        } else if (mData.get(position) instanceof Category) {
            return TYPE_BOOK;
        } else
            return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder2 holder2 = null;
        ViewHolder1 holder1 = null;
        int type = getItemViewType(position);
        // Per-type setup, padding included, happens only here; recycled rows keep it.
        if (view == null) {
            switch (type) {
                case TYPE_BOOK:
                    holder2 = new ViewHolder2();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_mutiwrong, viewGroup,
                            false);
                    holder2.name = (TextView) view.findViewById(R.id.name);
                    holder2.code = (TextView) view.findViewById(R.id.code);
                    holder2.software = view.findViewById(R.id.software);
                    // Horizontal padding uses the full value and vertical padding half of it by
                    // integer division, e.g. 33 gives 16 above and below.
                    int padding = Tools.dip2px(mContext,16);
                    int padding2 = padding/2;
                    view.setPadding(padding,padding2,padding,padding2);
                    view.setTag(R.id.Tag_Book, holder2);
                    break;
                case TYPE_APP:
                    holder1 = new ViewHolder1();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_follow, viewGroup,false);
                    holder1.com_name = (TextView) view.findViewById(R.id.com_name);
                    holder1.follow_time = (TextView) view.findViewById(R.id.follow_time);
                    holder1.com_info = (TextView) view.findViewById(R.id.com_info);
                    holder1.follow_state = (TextView) view.findViewById(R.id.follow_state);
                    holder1.com_icon = view.findViewById(R.id.com_icon);
                    view.setTag(R.id.Tag_APP, holder1);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_BOOK:
                    holder2 = (ViewHolder2) view.getTag(R.id.Tag_Book);
                    break;
                case TYPE_APP:
                    holder1 = (ViewHolder1) view.getTag(R.id.Tag_APP);
                    break;
            }
        }
        final Object o = mData.get(position);
        switch (type) {
            case TYPE_BOOK:
                Category category = (Category) o;
                if (category != null) {
                    holder2.name.setText(category.getName());
                    holder2.code.setText(category.getId());
                    // The software view in the shared item_mutiwrong layout is hidden on every
                    // bind because this list never shows it.
                    holder2.software.setVisibility(View.GONE);
                }
                break;
            case TYPE_APP:
                Follow app = (Follow) o;
                if (app != null) {
                    ShowImageUtil.displaydDfault(holder1.com_icon,app.getLogo());
                    holder1.com_name.setText(app.getCompanyname());
                    // getAddtime() must be a numeric string for Long.parseLong; the result is
                    // formatted by ConfigUtil.stringToTime with mode 1.
                    holder1.follow_time.setText(ConfigUtil.stringToTime(Long.parseLong(app.getAddtime()), 1));
                    holder1.com_info.setText(app.getScale_cn()+"  |  "+app.getNature_cn()+"  |  "+app.getTrade_cn());
                    // A getHasdown() of 0 picks the first label and dl_red, and any other value
                    // picks the second label and gray; both branches set a colour because a
                    // recycled row keeps its last one.
                    holder1.follow_state.setText(app.getHasdown()==0?"未下载":"已下载");
                    if (app.getHasdown()!=0){
                        holder1.follow_state.setTextColor(mContext.getResources().getColor(R.color.gray));
                    }else{
                        holder1.follow_state.setTextColor(mContext.getResources().getColor(R.color.dl_red));
                    }
                }
                break;
        }
        return view;
    }

    private static class ViewHolder1 {
        TextView com_name,follow_time,com_info,follow_state;
        ImageView com_icon;
    }

    private static class ViewHolder2 {
        TextView name, code;
        View software;
    }
}
