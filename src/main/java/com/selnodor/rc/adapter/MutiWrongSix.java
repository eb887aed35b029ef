/*
 * Binds a mixed list of Category and Collect objects to a ListView, one row layout per kind.
 * getItemViewType picks the kind by runtime class, and getView inflates or reuses a row, caching
 * its child views in a holder tagged under a type-specific key. Collect rows reuse the
 * item_collect layout and show the intended job, name, saved time and a line of age, sex,
 * experience and education. The status view is hidden on them. The constructor's list is kept by
 * reference, so remove and the caller's edits show after notifyDataSetChanged.
 */
package com.selnodor.rc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnodor.rc.R;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.Collect;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.Tools;

import java.util.ArrayList;

public class MutiWrongSix extends BaseAdapter {
    private Context mContext;
    /**
     * This is the caller's own list; getView casts entries to Category or Collect according to
     * their view type.
     */
    private ArrayList<Object> mData = null;

    public MutiWrongSix(Context context, ArrayList<Object> mData) {
        this.mContext = context;
        this.mData = mData;
    }
    private static final int TYPE_BOOK = 0;
    private static final int TYPE_APP = 1;
    public int getCount() {
        return mData.size();
    }
    public Object getItem(int position) {
        return mData.get(position);
    }
    /**
     * Only the first element equal to cat is removed, and the list is redrawn even if none
     * matched.
     */
    public void remove(Object cat) {
        if (mData != null) {
            mData.remove(cat);
        }
        notifyDataSetChanged();
    }
    /**
     * Other classes get BaseAdapter's default of 0, equal to TYPE_BOOK, and are handled as
     * Category.
     */
    public int getItemViewType(int position) {
        if (mData.get(position) instanceof Collect) {
            return TYPE_APP;//1
        } else if (mData.get(position) instanceof Category) {
            return TYPE_BOOK;//0
        }
        return super.getItemViewType(position);
    }

    /**
     * This must cover every value getItemViewType returns, because ListView pools recycled rows
     * per type.
     */
    public int getViewTypeCount() {
        return 2;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        BookViewHolder mBookHolder = null;
        AppViewHolder mAppHolder = null;
        View view;
         if (convertView == null) {
            switch (type) {
                case TYPE_BOOK:
                    mBookHolder = new BookViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_mutiwrong, parent,false);
                    mBookHolder.name = (TextView) view.findViewById(R.id.name);
                    mBookHolder.code = (TextView) view.findViewById(R.id.code);
                    mBookHolder.software = view.findViewById(R.id.software);
                    // Padding is set once at inflation and kept when the row is recycled. If
                    // dip2px returns 48, the sides get 48 and the top and bottom get 24.
                    int paddingEdge =Tools.dip2px(mContext, 16);
                    int paddingNormal = paddingEdge/2;
                    view.setPadding(paddingEdge,paddingNormal,paddingEdge,paddingNormal);
                    view.setTag(R.id.Tag_Book, mBookHolder);
                    break;
                case TYPE_APP:
                    mAppHolder = new AppViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_collect, parent, false);
                    mAppHolder.job_name = (TextView) view.findViewById(R.id.job_name);
                    mAppHolder.name = (TextView) view.findViewById(R.id.name);
                    mAppHolder.time = (TextView) view.findViewById(R.id.time);
                    mAppHolder.one_info = (TextView) view.findViewById(R.id.one_info);
                    mAppHolder.status = (TextView)  view.findViewById(R.id.status);
                    view.setTag(R.id.Tag_APP, mAppHolder);
                    break;
                default: view = convertView;
            }
        } else {
            switch (type) {
                case TYPE_BOOK:
                    view = convertView;
                    // The recycled row matches this position's type, so the holder under Tag_Book
                    // is present.
                    mBookHolder = (BookViewHolder)convertView.getTag(R.id.Tag_Book);
                    break;
                case TYPE_APP:
                    view = convertView;
                    mAppHolder = (AppViewHolder)convertView.getTag(R.id.Tag_APP);
                    break;
                default: view = convertView;
            }
        }


        Object obj = mData.get(position);
        switch (type) {
            case TYPE_BOOK:
                Category category = (Category) obj;
                if (category != null) {
                    mBookHolder.name.setText(category.getName());
                    mBookHolder.code.setText(category.getId());
                    // Hidden on every bind, so no Category row shows the software view, recycled
                    // or not.
                    mBookHolder.software.setVisibility(View.GONE);
                }
                break;
            case TYPE_APP:
                Collect collect = (Collect) obj;
                if (collect != null) {
                    mAppHolder.job_name.setText(collect.getIntention_jobs());
                    mAppHolder.name.setText(collect.getFullname());
                    // item_collect has a status view, but this list does not fill it, so it is
                    // hidden each time a row is bound.
                    mAppHolder.status.setVisibility(View.GONE);
                    // favorites_addtime must be numeric text; it is parsed as a long and formatted
                    // by ConfigUtil.stringToTime with mode 1.
                    mAppHolder.time.setText(ConfigUtil.stringToTime(Long.parseLong(collect.getFavorites_addtime()), 1));
                    // The age gets its unit character and is joined with sex, experience and
                    // education by " | ".
                    mAppHolder.one_info.setText(collect.getAge()+"岁" + " | " + collect.getSex_cn()+" | " +collect.getExperience_cn()
                            + " | " +collect.getEducation_cn());
                }
                break;
            default:
                break;
        }
        return view;
    }
    /**
     * Ids equal positions, so they change when an earlier item is removed.
     */
    public long getItemId(int position) {
        return position;
    }

    private static class AppViewHolder {
        TextView job_name;
        TextView name;
        TextView time;
        TextView one_info;
        TextView status;
    }

    private static class BookViewHolder {
        TextView name;
        TextView code;
        View software;
    }
}
