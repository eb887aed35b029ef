/*
 * Binds a mixed list of Category and ApplyPosition objects to a ListView, with one row layout for
 * each kind. getItemViewType picks the kind from the item's runtime class. getView inflates or
 * reuses a matching row, keeps its child views in a holder tagged under a type-specific key, and
 * fills them from the item. ApplyPosition rows show the job, district, company and reply status,
 * plus a button that opens ChatActivity for the company. The constructor's list is kept by
 * reference, so remove and the caller's own edits show after notifyDataSetChanged.
 */
package com.selnodor.rc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.activity.ChatActivity;
import com.selnodor.rc.beans.ApplyPosition;
import com.selnodor.rc.beans.Category;

import java.util.ArrayList;

public class MutiWrongFive extends BaseAdapter {
    private Context mContext;
    /**
     * This is the caller's own list, not a copy; entries are cast to Category or ApplyPosition in
     * getView.
     */
    private ArrayList<Object> mData = null;

    public MutiWrongFive(Context context, ArrayList<Object> mData) {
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
     * Other classes get BaseAdapter's default of 0, which equals TYPE_BOOK, so getView treats them
     * as Category.
     */
    public int getItemViewType(int position) {
        if (mData.get(position) instanceof ApplyPosition) {
            return TYPE_APP;
        } else if (mData.get(position) instanceof Category) {
            return TYPE_BOOK;
        }
        return super.getItemViewType(position);
    }

    /**
     * This must cover every value getItemViewType returns, because ListView recycles rows per type
     * and passes back only same-type views.
     */
    public int getViewTypeCount() {
        return 2;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        BookViewHolder mBookHolder = null;
        AppViewHolder mAppHolder = null;
        View view;
         // On a fresh row the holder is filled once and stored under a resource-id key, so later
         // binds skip the findViewById lookups.
         if (convertView == null) {
            switch (type) {
                case TYPE_BOOK:
                    mBookHolder = new BookViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_mutiwrong, parent,false);
                    mBookHolder.name = (TextView) view.findViewById(R.id.name);
                    mBookHolder.code = (TextView) view.findViewById(R.id.code);
                    mBookHolder.software = view.findViewById(R.id.software);
                    view.setTag(R.id.Tag_Book, mBookHolder);
                    break;
                case TYPE_APP:
                    mAppHolder = new AppViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_position, parent, false);
                    mAppHolder.job_name = (TextView) view.findViewById(R.id.job_name);
                    mAppHolder.job_cont = (TextView) view.findViewById(R.id.job_cont);
                    mAppHolder.company = (TextView) view.findViewById(R.id.company);
                    mAppHolder.pay = (TextView) view.findViewById(R.id.pay);
                    mAppHolder.communicate = (ImageView) view.findViewById(R.id.communicate);
                    view.setTag(R.id.Tag_APP, mAppHolder);
                    break;
                default: view = convertView;
            }
        } else {
            // A recycled row is always of this position's type, so the tag under the matching key
            // holds that type's holder.
            switch (type) {
                case TYPE_BOOK:
                    view = convertView;
                    mBookHolder = (BookViewHolder) convertView.getTag(R.id.Tag_Book);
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
                }
                break;
            case TYPE_APP:
                final ApplyPosition app = (ApplyPosition) obj;
                if (app != null) {
                    mAppHolder.job_name.setText(app.getJobs_name());
                    // Here the second line shows only the district, unlike the three-part line
                    // built for BrowsePosition.
                    mAppHolder.job_cont.setText(app.getDistrict_cn());
                    mAppHolder.company.setText(app.getCompany_name());
                    // The pay view shows the application's reply status text in this list.
                    mAppHolder.pay.setText(app.getReply_status());
                    // Each bind replaces the listener, so a recycled row opens the chat for its
                    // current item's company and not an earlier one.
                    mAppHolder.communicate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The login token and access token come from the MyApp application
                            // object and travel as extras with fromJob set to true.
                            MyApp mApp = (MyApp)mContext.getApplicationContext();
                            Intent chat_intent = new Intent(mContext,ChatActivity.class);
                            chat_intent.putExtra("token",mApp.getToken());
                            chat_intent.putExtra("access_token",mApp.getAccess_token());
                            chat_intent.putExtra("fromJob",true);
                            chat_intent.putExtra("uid",app.getCompany_uid());
                            chat_intent.putExtra("nickname",app.getCompany_name());
                            mContext.startActivity(chat_intent);
                        }
                    });
                }
                break;
            default: break;
        }
        return view;
    }
    /**
     * Ids equal positions, so they shift whenever an earlier entry is removed.
     */
    public long getItemId(int position) {
        return position;
    }

    private static class AppViewHolder {
        TextView job_name;
        TextView job_cont;
        TextView company;
        TextView pay;
        ImageView communicate;
    }

    private static class BookViewHolder {
        TextView name;
        TextView code;
        View software;
    }
}
