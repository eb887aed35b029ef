/*
 * Backs a ListView of two kinds of job-fair entries held in one list. JobFairOne items use
 * item_jobfair_one with a status image, and JobFairTwo items use item_jobfair_two with two links
 * that open SimWebActivity. getItemViewType picks the type for each item, and getView inflates
 * once per recycled row and keeps the holder under a tag keyed by type. Each call then rebinds
 * text, dates and listeners, and both types format their start and end dates the same way.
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

import com.selnodor.rc.R;
import com.selnodor.rc.activity.SimWebActivity;
import com.selnodor.rc.beans.JobFairOne;
import com.selnodor.rc.beans.JobFairTwo;
import com.selnodor.rc.utils.ConfigUtil;

import java.util.ArrayList;

public class MuyiJobFairAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is stored without copying, and there is no remove(), so changes come only
     * from the caller followed by notifyDataSetChanged().
     */
    private ArrayList<Object> mData = null;

    private final static int TYPE_BOOK = 0;
    private final static int TYPE_APP = 1;

    public MuyiJobFairAdapter(Context context, ArrayList<Object> data) {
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
        // Position is used as the id.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // JobFairOne maps to TYPE_APP (1) and JobFairTwo to TYPE_BOOK (0); any other class gets
        // BaseAdapter's 0 and would be cast to JobFairTwo.
        if (mData.get(position) instanceof JobFairOne) {
            return TYPE_APP;
        } else if (mData.get(position) instanceof JobFairTwo) {
            return TYPE_BOOK;
        } else
            return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder2 holder2 = null;
        ViewHolder1 holder1 = null;
        int type = getItemViewType(position);
        // Rows are built only when no recycled view is given; ListView recycles only within one
        // view type, so the tag read in the else branch matches the type.
        if (view == null) {
            switch (type) {
                case TYPE_BOOK:
                    holder2 = new ViewHolder2();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_jobfair_two, viewGroup, false);
                    holder2.title = (TextView) view.findViewById(R.id.title);
                    holder2.time = (TextView) view.findViewById(R.id.time);
                    holder2.address = (TextView) view.findViewById(R.id.address);
                    holder2.show_detail = (TextView) view.findViewById(R.id.show_detail);
                    holder2.show_company = (TextView) view.findViewById(R.id.show_company);
                    view.setTag(R.id.Tag_Book, holder2);
                    break;
                case TYPE_APP:
                    holder1 = new ViewHolder1();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_jobfair_one, viewGroup,false);
                    holder1.title = (TextView) view.findViewById(R.id.title);
                    holder1.time = (TextView) view.findViewById(R.id.time);
                    holder1.address = (TextView) view.findViewById(R.id.address);
                    holder1.oldfinish = view.findViewById(R.id.oldfinish);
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
                final JobFairTwo book = (JobFairTwo) o;
                if (book != null) {
                    holder2.title.setText(book.getTitle());
                    // Start and end must be numeric strings; each is parsed as a long, formatted
                    // with mode 3, and joined with a spaced dash.
                    holder2.time.setText(ConfigUtil.stringToTime(Long.parseLong(book.getHolddate_start()), 3)+"  -  "
                            +ConfigUtil.stringToTime(Long.parseLong(book.getHolddate_end()), 3));
                    holder2.address.setText(book.getAddress());
                    // Both listeners are replaced on every bind and capture the final book, so a
                    // recycled row opens pages for the fair it now shows; each builds the weburl
                    // extra from the fair's id, one for the detail page and one for the company
                    // list.
                    holder2.show_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, SimWebActivity.class);
                            intent.putExtra("weburl","https://www.jobsite.example/index.php?m=appapi&c=Jobfair&a=show&id="+book.getId());
                            mContext.startActivity(intent);
                        }
                    });
                    holder2.show_company.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, SimWebActivity.class);
                            intent.putExtra("weburl","https://www.jobsite.example/index.php?m=appapi&c=Jobfair&a=comlist&id="+book.getId());
                            mContext.startActivity(intent);
                        }
                    });
                }
                break;
            case TYPE_APP:
                JobFairOne app = (JobFairOne) o;
                if (app != null) {
                    // Any predetermined_ok other than 1 shows the oldfinish image; exactly 1 sets
                    // resource 0, which clears an image left on a recycled row.
                    if (app.getPredetermined_ok()!=1){
                        holder1.oldfinish.setImageResource(R.mipmap.oldfinish);
                    }else {
                        holder1.oldfinish.setImageResource(0);
                    }
                    holder1.title.setText(app.getTitle());
                    holder1.time.setText(ConfigUtil.stringToTime(Long.parseLong(app.getHolddate_start()), 3)+"  -  "
                           +ConfigUtil.stringToTime(Long.parseLong(app.getHolddate_end()), 3));
                    holder1.address.setText(app.getAddress());
                }
                break;
        }
        return view;
    }

    private static class ViewHolder1 {
        TextView title,time,address;
        ImageView oldfinish;
    }

    private static class ViewHolder2 {
        TextView title,time,address,show_detail,show_company;
    }
}
