/*
 * Renders a chat-style list in which each item's class picks one of six row layouts: plain sent
 * and received messages, two kinds of multi-field message, and sent and received pictures.
 * getItemViewType maps the class to a type. getView inflates a row for that type on first use,
 * caches a ViewHolder under a per-type tag key, then binds the item's fields. Picture rows are
 * sized from the screen dimensions and open BigImgActivity with the image source when tapped. The
 * adapter keeps the list object the caller passed in, not a copy.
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
import com.selnodor.rc.activity.BigImgActivity;
import com.selnodor.rc.beans.Massege1;
import com.selnodor.rc.beans.Massege2;
import com.selnodor.rc.beans.Massege3;
import com.selnodor.rc.beans.Massege4;
import com.selnodor.rc.beans.Massege5;
import com.selnodor.rc.beans.Massege6;
import com.selnodor.rc.design.RoundTransform;
import com.selnodor.rc.utils.DisplayUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.ShowImageUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MutiLayoutAdapter extends BaseAdapter {
    /**
     * Type values must stay within 0 to 5, because ListView needs every type to be below
     * getViewTypeCount, which returns 6.
     */
    private static final int TYPE_SEND = 0;
    private static final int TYPE_GET = 1;
    private static final int TYPE_SEND_RE = 2;
    private static final int TYPE_GET_RE = 3;
    private static final int TYPE_SEND_IMG = 4;
    private static final int TYPE_GET_IMG = 5;

    private Context mContext;
    /**
     * The caller's own list object; it may mix the six message classes in any order.
     */
    private List<Object> mData = null;

    public MutiLayoutAdapter(Context context, List<Object> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return; adding a message
        // class means raising this too.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // The pairing does not follow class-number order. Massege1 is TYPE_SEND and Massege4 is
        // TYPE_GET, Massege2 and Massege3 are the multi-field types, and Massege5 and Massege6 are
        // the picture types.
        int type;
        if (mData.get(position) instanceof Massege1) {
            type = TYPE_SEND;
        } else if (mData.get(position) instanceof Massege4) {
            type = TYPE_GET;
        } else if (mData.get(position) instanceof Massege2) {
            type = TYPE_SEND_RE;
        } else if (mData.get(position) instanceof Massege3) {
            type = TYPE_GET_RE;
        } else if (mData.get(position) instanceof Massege5) {
            type = TYPE_SEND_IMG;
        } else if (mData.get(position) instanceof Massege6) {
            type = TYPE_GET_IMG;
        } else {
            // Any other object, a null item included, gets BaseAdapter's default type 0 and is
            // therefore built and bound as a TYPE_SEND row.
            type = super.getItemViewType(position);
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type is assigned; the other five stay null and are not
        // read in this call.
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        ViewHolder4 holder4 = null;
        ViewHolder5 holder5 = null;
        ViewHolder6 holder6 = null;

        int type = getItemViewType(position);

        // Screen dimensions are read on every call but used only when a picture row is inflated.
        int screenHeight = DisplayUtil.getScreenHeight(mContext);
        int screenWidth = DisplayUtil.getScreenRelatedInformation(mContext);

        // image message size relative to the screen
        int weidth1 = (int) (screenWidth * 0.4);
        // Example: with a screenWidth of 1080 and a screenHeight of 1920 the picture box is 432 by
        // 576; the int casts drop any fraction.
        int height1 = (int) (screenHeight * 0.3);

        // ListView hands back only a recycled view of the same type as this position, so a view is
        // inflated only when none is available.
        if (convertView == null) {
            switch (type) {
                case TYPE_SEND:
                    holder1 = new ViewHolder1();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg_one, parent, false);
                    holder1.img_icon = (ImageView) convertView.findViewById(R.id.iv_send_out);
                    holder1.txt_aname = (TextView) convertView.findViewById(R.id.tv_send_out);
                    holder1.txt_time = (TextView) convertView.findViewById(R.id.send_time);

                    // setTag with a key needs an app resource id, so the R.id constants act as
                    // keys rather than the int type values.
                    convertView.setTag(R.id.TYPE_SEND, holder1);

                    break;
                case TYPE_GET:
                    holder2 = new ViewHolder2();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg_two, parent, false);
                    holder2.img_icon = (ImageView) convertView.findViewById(R.id.iv_get);
                    holder2.txt_aname = (TextView) convertView.findViewById(R.id.tv_get);
                    holder2.txt_time = (TextView) convertView.findViewById(R.id.send_time);

                    convertView.setTag(R.id.TYPE_GET, holder2);

                    break;
                case TYPE_SEND_RE:
                    holder3 = new ViewHolder3();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg_three, parent, false);
                    // Multi-field sent rows have four name fields; the received variant below has
                    // only three.
                    holder3.img_icon = (ImageView) convertView.findViewById(R.id.iv_send_out);
                    holder3.txt_time = (TextView) convertView.findViewById(R.id.send_time);
                    holder3.txt_name1 = (TextView) convertView.findViewById(R.id.name1);
                    holder3.txt_name2 = (TextView) convertView.findViewById(R.id.name2);
                    holder3.txt_name3 = (TextView) convertView.findViewById(R.id.name3);
                    holder3.txt_name4 = (TextView) convertView.findViewById(R.id.name4);

                    convertView.setTag(R.id.TYPE_SEND_RE, holder3);

                    break;
                case TYPE_GET_RE:
                    holder4 = new ViewHolder4();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg_four, parent, false);
                    holder4.img_icon = (ImageView) convertView.findViewById(R.id.iv_get);
                    holder4.txt_time = (TextView) convertView.findViewById(R.id.send_time);
                    holder4.txt_name1 = (TextView) convertView.findViewById(R.id.name1);
                    holder4.txt_name2 = (TextView) convertView.findViewById(R.id.name2);
                    holder4.txt_name3 = (TextView) convertView.findViewById(R.id.name3);

                    convertView.setTag(R.id.TYPE_GET_RE, holder4);

                    break;

                case TYPE_SEND_IMG:
                    holder5 = new ViewHolder5();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg_five, parent, false);
                    holder5.img_icon = (ImageView) convertView.findViewById(R.id.iv_send_out);
                    holder5.txt_aname = (ImageView) convertView.findViewById(R.id.tv_send_out);
                    holder5.txt_time = (TextView) convertView.findViewById(R.id.send_time);

                    // The picture view is sized once here; a recycled picture row keeps this size,
                    // so reuse does not set it again.
                    ViewGroup.LayoutParams layoutParams = holder5.txt_aname.getLayoutParams();

                    layoutParams.height = height1;
                    layoutParams.width = weidth1;

                    holder5.txt_aname.setLayoutParams(layoutParams);

                    convertView.setTag(R.id.TYPE_SEND_IMG, holder5);
                    break;

                case TYPE_GET_IMG:
                    holder6 = new ViewHolder6();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg_six, parent, false);
                    holder6.img_icon = (ImageView) convertView.findViewById(R.id.iv_get);
                    holder6.txt_aname = (ImageView) convertView.findViewById(R.id.tv_get);
                    holder6.txt_time = (TextView) convertView.findViewById(R.id.send_time);

                    ViewGroup.LayoutParams layoutParams2 = holder6.txt_aname.getLayoutParams();

                    layoutParams2.height = height1;
                    layoutParams2.width = weidth1;
                    holder6.txt_aname.setLayoutParams(layoutParams2);

                    convertView.setTag(R.id.TYPE_GET_IMG, holder6);
                    break;
                default:
                    break;
            }

        } else {
            // Reads back the holder stored under this type's key when the view was first inflated.
            switch (type) {
                case TYPE_SEND:
                    holder1 = (ViewHolder1) convertView.getTag(R.id.TYPE_SEND);
                    break;

                case TYPE_GET:
                    holder2 = (ViewHolder2) convertView.getTag(R.id.TYPE_GET);
                    break;

                case TYPE_SEND_RE:
                    holder3 = (ViewHolder3) convertView.getTag(R.id.TYPE_SEND_RE);
                    break;

                case TYPE_GET_RE:
                    holder4 = (ViewHolder4) convertView.getTag(R.id.TYPE_GET_RE);
                    break;

                case TYPE_SEND_IMG:
                    holder5 = (ViewHolder5) convertView.getTag(R.id.TYPE_SEND_IMG);
                    break;

                case TYPE_GET_IMG:
                    holder6 = (ViewHolder6) convertView.getTag(R.id.TYPE_GET_IMG);
                    break;

                default:
                    break;
            }

        }
        // Binding runs for new and recycled rows alike, so each holder field is overwritten with
        // the current item's data.
        Object object = mData.get(position);
        switch (type) {
            case TYPE_SEND:
                Massege1 massege1 = (Massege1) object;
                // A null item reaches only this case, through the default type 0, and is then left
                // unbound.
                if (massege1 != null) {
                    ShowImageUtil.displayRoundness(holder1.img_icon, massege1.getIcon());
                    holder1.txt_aname.setText(massege1.getMsg());
                    holder1.txt_time.setText(massege1.getTime());
                }
                break;

            case TYPE_SEND_RE:
                Massege2 massege2 = (Massege2) object;
                if (massege2 != null) {
                    // These two row kinds take the icon as a resource id, while the other four go
                    // through ShowImageUtil.displayRoundness.
                    holder3.img_icon.setImageResource(massege2.getIcon());
                    holder3.txt_time.setText(massege2.getTime());
                    holder3.txt_name1.setText(massege2.getName1());
                    holder3.txt_name2.setText(massege2.getName2());
                    holder3.txt_name3.setText(massege2.getName3());
                    holder3.txt_name4.setText(massege2.getName4());
                }
                break;

            case TYPE_GET_RE:
                Massege3 massege3 = (Massege3) object;
                if (massege3 != null) {
                    holder4.img_icon.setImageResource(massege3.getIcon());
                    holder4.txt_time.setText(massege3.getTime());
                    holder4.txt_name1.setText(massege3.getName1());
                    holder4.txt_name2.setText(massege3.getName2());
                    holder4.txt_name3.setText(massege3.getName3());
                }
                break;
            case TYPE_GET:
                Massege4 massege4 = (Massege4) object;
                if (massege4 != null) {
                    ShowImageUtil.displayRoundness(holder2.img_icon, massege4.getImage());
                    holder2.txt_aname.setText(massege4.getName());
                    holder2.txt_time.setText(massege4.getTime());
                }
                break;
            case TYPE_SEND_IMG:
                final Massege5 msg5 = (Massege5) object;
                if (msg5 != null) {
                    LogUtils.LOGI("Massege5", msg5.toString());
                    ShowImageUtil.displayRoundness(holder5.img_icon, msg5.getIcon());
                    // Picasso shows wholeloading while fetching and wrongloading on failure; fit()
                    // scales to the view's laid-out size, which the layout params set at
                    // inflation.
                    Picasso.with(mContext).load(msg5.getImg()).placeholder(R.mipmap.wholeloading).error(R.mipmap.wrongloading).fit().centerCrop().noFade().
                            transform(new RoundTransform(10)).into(holder5.txt_aname);
                    holder5.txt_time.setText(msg5.getTime());
                    // The listener is replaced on every bind, so a recycled row opens the current
                    // item's picture; msg5 is final so the listener can capture it.
                    holder5.txt_aname.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, BigImgActivity.class);
                            intent.putExtra("imgsrc", msg5.getImg());
                            mContext.startActivity(intent);
                        }
                    });
                }
                break;

            case TYPE_GET_IMG:
                final Massege6 msg6 = (Massege6) object;
                if (msg6 != null) {
                    ShowImageUtil.displayRoundness(holder6.img_icon, msg6.getIcon());
                    // Same loading, sizing and tap behaviour as sent pictures, bound from the
                    // Massege6 item.
                    Picasso.with(mContext).load(msg6.getImg()).placeholder(R.mipmap.wholeloading).error(R.mipmap.wrongloading).fit().centerCrop().noFade()
                            .transform(new RoundTransform(10)).into(holder6.txt_aname);
                    holder6.txt_time.setText(msg6.getTime());
                    holder6.txt_aname.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, BigImgActivity.class);
                            intent.putExtra("imgsrc", msg6.getImg());
                            mContext.startActivity(intent);
                        }
                    });
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Holder for plain sent rows; ViewHolder2 has the same fields for received rows.
     */
    private static class ViewHolder1 {
        ImageView img_icon;
        TextView txt_aname;
        TextView txt_time;
    }

    private static class ViewHolder2 {
        ImageView img_icon;
        TextView txt_aname;
        TextView txt_time;
    }

    /**
     * Holds the four name fields of a multi-field sent row; ViewHolder4 has three.
     */
    private static class ViewHolder3 {
        ImageView img_icon;
        TextView txt_name1;
        TextView txt_name2;
        TextView txt_name3;
        TextView txt_name4;
        TextView txt_time;
    }

    private static class ViewHolder4 {
        ImageView img_icon;
        TextView txt_name1;
        TextView txt_name2;
        TextView txt_name3;
        TextView txt_time;
    }

    /**
     * In picture rows txt_aname refers to the picture ImageView, not a text view.
     */
    private static class ViewHolder5 {
        ImageView img_icon;
        ImageView txt_aname;
        TextView txt_time;
    }

    private static class ViewHolder6 {
        ImageView img_icon;
        ImageView txt_aname;
        TextView txt_time;
    }

}
