/*
 * Binds a mixed list of Category and DownCont objects to a ListView, one row layout per kind.
 * getItemViewType chooses the kind by runtime class, and getView inflates or reuses a row, caching
 * its child views in a tagged holder. DownCont rows show name, a formatted time, age, sex,
 * experience and education, and the intended job. They also show a status whose text comes from
 * the sexResult list and whose color comes from a fixed five-entry table, both indexed by the
 * is_reply value. Both lists given to the constructor are kept by reference.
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
import com.selnodor.rc.beans.DownCont;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class MutiWrongFour extends BaseAdapter {
    private Context mContext;
    private ArrayList<Object> mData = null;
    /**
     * These are Category labels for the status view. The entry at is_reply + 1 is used, so the
     * list must have at least is_reply + 2 entries.
     */
    private List<Category> sexResult ;

    public MutiWrongFour(Context context, ArrayList<Object> mData, List<Category> sexResult) {
        this.mContext = context;
        this.mData = mData;
        this.sexResult = sexResult;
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
     * Removes the first element equal to cat, then redraws whether or not anything was removed.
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
        if (mData.get(position) instanceof DownCont) {
            return TYPE_APP;
        } else if (mData.get(position) instanceof Category) {
            return TYPE_BOOK;
        }
        return super.getItemViewType(position);
    }

    /**
     * This must cover every value getItemViewType returns, because recycled rows are pooled per
     * type.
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
                    // Padding is set only when the row is inflated, and recycled rows keep it. If
                    // dip2px returns 48, the left and right get 48 and the top and bottom get 24.
                    int paddingEdge =Tools.dip2px(mContext, 16);
                    int paddingNormal = paddingEdge/2;
                    view.setPadding(paddingEdge,paddingNormal,paddingEdge,paddingNormal);
                    view.setTag(R.id.Tag_Book, mBookHolder);
                    break;
                case TYPE_APP:
                    mAppHolder = new AppViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_collect, parent, false);
                    mAppHolder.name = (TextView) view.findViewById(R.id.name);
                    mAppHolder.time = (TextView) view.findViewById(R.id.time);
                    mAppHolder.one_info = (TextView) view.findViewById(R.id.one_info);
                    mAppHolder.status = (TextView)  view.findViewById(R.id.status);
                    mAppHolder.job_name = (TextView)  view.findViewById(R.id.job_name);
                    view.setTag(R.id.Tag_APP, mAppHolder);
                    break;
                default: view = convertView;
            }
        } else {
            switch (type) {
                case TYPE_BOOK:
                    view = convertView;
                    mBookHolder = (BookViewHolder)convertView.getTag(R.id.Tag_Book);
                    break;
                case TYPE_APP:
                    view = convertView;
                    // A recycled row always matches this position's type, so its holder is stored
                    // under Tag_APP.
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
                    // The software view is hidden on every bind, so a recycled Category row never
                    // shows it.
                    mBookHolder.software.setVisibility(View.GONE);
                }
                break;
            case TYPE_APP:
                DownCont cont = (DownCont) obj;
                if (cont != null) {
                    mAppHolder.name.setText(cont.getFullname());
                    // down_addtime must be numeric text. It is parsed as a long and formatted by
                    // ConfigUtil.stringToTime with mode 1.
                    mAppHolder.time.setText(ConfigUtil.stringToTime(Long.parseLong(cont.getDown_addtime()), 1));
                    // The age is followed by its unit character, then sex, experience and
                    // education, separated by " | ".
                    mAppHolder.one_info.setText(cont.getAge()+"岁" + " | " + cont.getSex_cn()+" | " +cont.getExperience_cn()
                            + " | " +cont.getEducation_cn());
                    // is_reply must be numeric text; its value indexes both sexResult and the
                    // color table below.
                    int index = Integer.parseInt(cont.getIs_reply());
                    LogUtils.LOGI("page_param",cont.getIs_reply());
                    // The label is offset by one. For example, is_reply "2" reads
                    // sexResult.get(3).
                    mAppHolder.status.setText(this.sexResult.get(index+1).getName());
                    mAppHolder.job_name.setText(cont.getIntention_jobs());
                    // Five ARGB colors, all fully opaque; index must be 0 to 4. For example,
                    // is_reply "2" picks 0xffff0000.
                    int   color[] = {0xffffd700,0xff33cc00,0xffff0000,0xff999999,0xffcc00ff};
                    mAppHolder.status.setTextColor(color[index]);
                }
                break;
            default: break;
        }
        return view;
    }
    /**
     * Ids equal positions, so they shift when an earlier item is removed.
     */
    public long getItemId(int position) {
        return position;
    }

    private static class AppViewHolder {
        TextView name;
        TextView time;
        TextView one_info;
        TextView status;
        TextView job_name;
    }

    private static class BookViewHolder {
        TextView name;
        TextView code;
        View software;
    }
}
