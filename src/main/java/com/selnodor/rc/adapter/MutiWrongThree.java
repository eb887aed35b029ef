/*
 * Backs a ListView that mixes two row kinds from one list: Category objects get a two-text row and
 * Received objects get an applicant row with three actions. getItemViewType sorts each item into
 * one of two view types. getView inflates or recycles a row for that type, keeps its holder under
 * a tag keyed by type, then binds the fields and click handlers. The anchor view, need list, base
 * URL, popup width and both handlers are stored only so those click handlers can pass them to
 * PupUtil, HttpUtil and the started activity.
 */
package com.selnodor.rc.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnodor.rc.R;
import com.selnodor.rc.activity.JobDetailsActivity;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.Need;
import com.selnodor.rc.beans.Received;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.PupUtil;
import com.selnodor.rc.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class MutiWrongThree extends BaseAdapter {
    private Context mContext;
    /**
     * This is the caller's own list, stored without copying, so remove() edits it in place.
     */
    private ArrayList<Object> mData = null;
    private int popWidth;
    private List<Need> mNeed;
    /**
     * handler2 is passed to both the marking popup and the delete request, and handler3 to the
     * invite request; this class never reads them itself.
     */
    private Handler handler2,handler3;
    private View myview;
    private String BaseUrl;

    /**
     * View type ids must stay within 0..getViewTypeCount()-1 for ListView recycling.
     */
    private final static int TYPE_BOOK = 0;
    private final static int TYPE_APP = 1;

    public MutiWrongThree(Context context, ArrayList<Object> data, View myview, List<Need> mNeed, String BaseUrl, Handler handler2, Handler handler3, int popWidth) {
        this.mContext = context;
        this.mData = data;
        this.myview = myview;
        this.mNeed = mNeed;
        this.BaseUrl = BaseUrl;
        this.handler2 = handler2;
        this.handler3 = handler3;
        this.popWidth = popWidth;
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
        // Position doubles as the id, so ids shift when an earlier item is removed.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants, 0 and 1.
        return 2;
    }

    /**
     * Removes the first element equal to o, then refreshes the list even if nothing matched.
     */
    public void remove(Object o) {
        if (mData != null)
            mData.remove(o);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any other class falls to BaseAdapter's default of 0, which equals TYPE_BOOK, and getView
        // would then cast it to Category; the list is expected to hold only Received and Category
        // items.
        if (mData.get(position) instanceof Received) {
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
        // A recycled view always comes from the same view type, so its holder can be read back
        // under that type's tag key.
        if (view == null) {
            switch (type) {
                case TYPE_BOOK:
                    holder2 = new ViewHolder2();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_mutiwrong, viewGroup,
                            false);
                    holder2.name = (TextView) view.findViewById(R.id.name);
                    holder2.code = (TextView) view.findViewById(R.id.code);
                    // Row padding is set only when the row is first inflated; recycled rows keep
                    // it.
                    view.setPadding(0,Tools.dip2px(mContext,16),0,0);
                    // Keyed tags keep the two holder classes apart; setTag with a key needs a
                    // resource id.
                    view.setTag(R.id.Tag_Book, holder2);
                    break;
                case TYPE_APP:
                    holder1 = new ViewHolder1();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_received, viewGroup,false);
                    holder1.username = view.findViewById(R.id.username);
                    holder1.receive_time = view.findViewById(R.id.receive_time);
                    holder1.info = view.findViewById(R.id.info);
                    holder1.status = view.findViewById(R.id.status);
                    holder1.jobname = view.findViewById(R.id.jobname);
                    holder1.marking = view.findViewById(R.id.marking);
                    holder1.delete = view.findViewById(R.id.delete);
                    holder1.invite = view.findViewById(R.id.invite);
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
                    int padding = Tools.dip2px(mContext,16);
                    holder2.name.setPadding(padding,0,padding,0);
                }
                break;
            case TYPE_APP:
                final Received app = (Received) o;
                if (app != null) {
                    holder1.username.setText(app.getFullname());
                    // The apply time must be a numeric string for Long.parseLong; it is formatted
                    // by ConfigUtil.stringToTime with mode 1.
                    holder1.receive_time.setText(ConfigUtil.stringToTime(Long.parseLong(app.getApply_addtime()), 1));
                    holder1.info.setText(app.getAge()+"岁 | "+app.getSex_cn()+" | "+app.getExperience_cn()+" | "+app.getEducation_cn());
                    holder1.status.setText(app.getIs_reply_cn());
                    holder1.jobname.setText("职位："+app.getJobs_name());
                    // getIs_reply() must parse to 0..4 to index this five-colour table.
                    int[] s_color = new int[]{0xffffd700, 0xff33cc00, 0xffff0000, 0xff999999, 0xffcc00ff};
                    holder1.status.setTextColor(s_color[Integer.parseInt(app.getIs_reply())]);
                    // Listeners are reassigned on every bind, so a recycled row acts on the
                    // Received it currently shows; app is final so the listeners can capture it.
                    holder1.marking.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PupUtil.initPup(myview, mNeed, mContext,popWidth,app.getDid(),BaseUrl,handler2);
                        }
                    });
                    holder1.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the row's did as y_id; the row is not removed here, so the
                            // list changes only when remove() is called.
                            RequestParams rp = new RequestParams(BaseUrl +
                                    "index.php?m=appapi&c=company&a=jobs_apply_del");
                            rp.addParameter("y_id", app.getDid());
                            HttpUtil.TqGetX(handler2, rp, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                        }
                    });
                    // Sends the resume request through handler3 and starts JobDetailsActivity at
                    // once without waiting for the reply; the extras carry a second URL path, the
                    // resume id and the interview type.
                    holder1.invite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RequestParams rp = new RequestParams(BaseUrl +
                                    "Appapi/AjaxCompany/resume_down");
                            rp.addParameter("rid", app.getResume_id());
                            HttpUtil.TqGetX(handler3, rp, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                            Intent intent = new Intent(mContext, JobDetailsActivity.class);
                            intent.putExtra("second_url","Appapi/AjaxCompany/jobs_interview_add?id=");
                            intent.putExtra("id",app.getResume_id());
                            intent.putExtra("it_type","interview");
                            mContext.startActivity(intent);
                        }
                    });
                }
                break;
        }
        return view;
    }

    private static class ViewHolder1 {
        TextView username,receive_time,info,status,jobname,delete,marking,invite;
    }

    private static class ViewHolder2 {
        TextView name, code;
    }
}
