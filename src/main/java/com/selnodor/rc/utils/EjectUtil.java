/*
 * Builds two popup pickers backed by TqAdapter lists. initPopWindow shows a centred action list
 * for one job id and dims the host activity while the popup is open. On a row tap it sends a GET
 * request carrying the stored cookies and that id through HttpUtil.TqGetX, which delivers the
 * reply to the caller's handler. tqPop drops a category list below an anchor view, writes the
 * chosen name into a TextView and sends the category id as a request parameter. bgAlpha is the
 * shared dimming step and needs an Activity context.
 */
package com.selnodor.rc.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnodor.rc.R;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.JobCat;
import com.selnodor.rc.beans.Need;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.design.MultiListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class EjectUtil {

    /**
     * width is the popup width in pixels, and list must really be an ArrayList because it is cast.
     * BaseUrl is joined directly to the path, so it needs its trailing separator. tqid is sent as
     * the "id" parameter, and replies reach handler with ConfigUtil's success or fail code.
     */
    public static void initPopWindow(View v, int layoutId, final Context mContext, int width, List<Need> list,
        final String BaseUrl, final String tqid, final Handler handler) {
        View contentView = LayoutInflater.from(mContext).inflate(layoutId, null, false);
        final MultiListView listView = contentView.findViewById(R.id.listview);
        // The final true makes the popup focusable, so it takes key events and outside touches
        // while it is shown.
        final PopupWindow popWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);
        // Returning false lets every touch pass through to the popup's own views.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 点击popwindow消失可在外层加一个透明遮罩实现
                return false;
            }
        });
        // A background drawable, even a transparent one, is what lets outside taps and the back
        // key dismiss the popup on older platform versions.
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // Dims the host window to half opacity. The dismiss listener below restores it to 1, so
        // the two calls must stay paired.
        bgAlpha(0.5f, mContext);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f, mContext);
            }
        });

        listView.setAdapter(new TqAdapter<Need>((ArrayList<Need>)list, R.layout.item_eject) {
            @Override
            public void bindView(ViewHolder holder, Need need) {
                // A row whose Need id is 0 gets text size 20, so it looks different from the other
                // rows.
                if (need.getId() == 0) {
                    holder.setTextSize(R.id.name, 20);
                }
                holder.setText(R.id.name, need.getName());
                // The numeric id is shown as text in the code field.
                holder.setText(R.id.code, String.valueOf(need.getId()));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Need need = (Need)adapterView.getItemAtPosition(i);
                RequestParams params;
                // Each stored cookie row from DBHelper becomes its own Cookie header of the form
                // name=role.
                List<TUser> list = DBHelper.getInstance().getAppCookies();
                // The switch uses adapter position i, not the item's content, so the order of
                // entries in list decides which request each row sends. Position 0 and any
                // position above 3 only dismiss the popup.
                switch (i) {
                    case 0:
                        break;
                    case 1: // 暂停

                        params = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_close");
                        for (TUser tUser : list) {
                            params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                        }
                        params.addParameter("id", tqid);
                        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                        break;
                    case 2: // 删除
                        params = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_delete");
                        for (TUser tUser : list) {
                            params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                        }
                        params.addParameter("id", tqid);
                        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                        break;
                    case 3: // 刷新
                        params = new RequestParams(BaseUrl + "index.php?m=Appapi&c=Company&a=jobs_display");
                        for (TUser tUser : list) {
                            params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                        }
                        params.addParameter("id", tqid);
                        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                        break;
                }
                // Dismissing also fires the dismiss listener, which restores the window alpha to
                // 1.
                popWindow.dismiss();
            }
        });
    }

    /**
     * Casts context to Activity, so a non-activity context throws ClassCastException. f runs from
     * 0 (fully transparent) to 1 (opaque) and applies to the whole window; for example, 0.5 shows
     * the activity at half opacity behind the popup.
     */
    public static void bgAlpha(float f, Context context) {
        Activity activity = (Activity)context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = f;
        activity.getWindow().setAttributes(lp);

    }

    // 弹窗
    public static void tqPop(View et_one, int layoutId, final Context mContext, List cats, final String url, final String tp, final Handler handler, final TextView title, List list) {
        // cats must be an ArrayList of JobCat because of the cast below. url is used exactly as
        // given, and tp names the request parameter that receives the chosen category id.
        View contentView = LayoutInflater.from(mContext).inflate(layoutId, null, false);
        ListView listView = contentView.findViewById(R.id.listview);
        // The popup spans the full width, and its height wraps the list.
        final PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 点击popwindow消失可在外层加一个透明遮罩实现
                return false;
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Shown 4 pixels below the anchor's bottom-left corner. Unlike initPopWindow, this method
        // does not dim the window.
        popWindow.showAsDropDown(et_one, 0, 4);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The dismiss step calls PupUtil.bgAlpha with 1, not this class's bgAlpha.
                PupUtil.bgAlpha(1f, mContext);
            }
        });
        listView.setAdapter(new TqAdapter<JobCat>((ArrayList<JobCat>)cats, R.layout.item_listview) {
            @Override
            public void bindView(ViewHolder holder, JobCat jobCat) {
                holder.setText(R.id.name, jobCat.getJobs_name());
                holder.setText(R.id.code, jobCat.getId());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JobCat cat = (JobCat)adapterView.getItemAtPosition(i);
                // The title changes before the request is sent, so it shows the new name even if
                // the request later fails.
                title.setText(cat.getJobs_name());
                LogUtils.LOGI("InterviewActivity", cat.toString());
                RequestParams params = new RequestParams(url);
                // Only the category id is added; unlike initPopWindow, no cookie headers are
                // attached.
                params.addParameter(tp, cat.getId());
                LogUtils.LOGI("InterviewActivity", params.toString());
                HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                popWindow.dismiss();
            }
        });
    }
}
