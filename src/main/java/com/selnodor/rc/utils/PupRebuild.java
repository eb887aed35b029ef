/*
 * Builds two popup menus shown over a dimmed screen. initPopSite lists WebSite entries and
 * highlights the one whose index was saved as "siteposition" through SPUtils. When a row is
 * tapped, it saves that site's domain, name, id and index, closes every activity and starts
 * MainActivity again. initPop shows a bottom sheet with two entries, one for posting a job and one
 * for editing a résumé. Each entry acts only for the matching identity and hands other users to
 * the TianqiClicke callback. In both menus, bgAlpha(0.5f) on show is paired with bgAlpha(1f) in
 * the dismiss listener.
 */
package com.selnodor.rc.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selnodor.rc.MainActivity;
import com.selnodor.rc.R;
import com.selnodor.rc.activity.CookieWebActivity;
import com.selnodor.rc.activity.IssueActivity;
import com.selnodor.rc.adapter.TqTwoAdapter;
import com.selnodor.rc.beans.WebSite;
import com.selnodor.rc.listener.TianqiClicke;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class PupRebuild {

    /**
     * ww and wh go straight to PopupWindow as width and height. sites must be an ArrayList,
     * because it reaches the adapter through a cast.
     */
    public static void initPopSite(View view, int layoutId, final Context mContext, int ww, int wh, List<WebSite> sites){
        View pupView= LayoutInflater.from(mContext).inflate(layoutId,null,false);
        ListView listview=(ListView) pupView.findViewById(R.id.listview);
        final PopupWindow popWindow=new PopupWindow(pupView, ww, wh,true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);
        // Returning false lets every touch continue to the popup's normal handling instead of
        // being consumed here.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popWindow.showAtLocation(view,Gravity.CENTER, 0, 0);
        // Dims the window behind the popup. The dismiss listener sets alpha back to 1, so every
        // way of closing the popup restores it.
        PupUtil.bgAlpha(0.5f,mContext);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PupUtil.bgAlpha(1f,mContext);
            }
        });

        final TqTwoAdapter tqAdapter = new TqTwoAdapter<WebSite>((ArrayList) sites, R.layout.item_select_list) {
            @Override
            public void bindView(ViewHolder holder, WebSite obj) {
                holder.setText(R.id.name, obj.getS_sitename());
                holder.setText(R.id.code, obj.getS_domain());
            }
        };
        listview.setAdapter(tqAdapter);
        // A highlight is restored only if an index was stored before, so a first run shows no
        // selected row. The stored value is a list position, so it matches the right site only
        // while the list keeps the same order.
        if (SPUtils.contains(x.app(),"siteposition")){
            tqAdapter.setSelectedPosition((Integer) SPUtils.get(x.app(),"siteposition",0));
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                WebSite gtm =(WebSite) parent.getItemAtPosition(p);
                tqAdapter.setSelectedPosition(p);
                // Saves the chosen site in the SPUtils file. All four writes commit synchronously
                // before the activity stack is finished.
                SPUtils.put(mContext,"s_domain",gtm.getS_domain());
                SPUtils.put(mContext,"s_sitename",gtm.getS_sitename());
                SPUtils.put(mContext,"s_id",gtm.getS_id());
                SPUtils.put(mContext,"siteposition",p);
                // Finishing every activity and starting MainActivity makes the app rebuild its
                // screens from the newly stored site.
                ActivityCollectorUtil.finishAllActivity();
                Intent intent=new Intent(mContext, MainActivity.class);
                mContext.startActivity(intent);
                popWindow.dismiss();
            }
        });
    }

    public static void initPop(View view, int layoutId, final Context mContext, final int identity, final TianqiClicke tqc,
                               final boolean upper_limit, final String is_free, final int company_audit){
        View pupView= LayoutInflater.from(mContext).inflate(layoutId,null,false);
        ListView listview=(ListView) pupView.findViewById(R.id.listview);
        final PopupWindow popWindow=new PopupWindow(pupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Anchored to the bottom of the window that holds view, full width and as tall as its
        // content.
        popWindow.showAtLocation(view,Gravity.BOTTOM, 0, 0);
        PupUtil.bgAlpha(0.5f,mContext);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PupUtil.bgAlpha(1f,mContext);
            }
        });

        ImageView iv_close= (ImageView) pupView.findViewById(R.id.iv_close);
        RelativeLayout rlfbzhaopin= (RelativeLayout) pupView.findViewById(R.id.rl_fabuzhaopin);
        RelativeLayout rlfbjianli= (RelativeLayout) pupView.findViewById(R.id.rl_fabujianli);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        rlfbzhaopin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order. A company whose company_audit is not 1 is stopped
                // first. Then upper_limit false is stopped, with a message that depends on whether
                // is_free is "1". Only upper_limit true opens IssueActivity on the job-adding
                // page. For example, company_audit 1, upper_limit false and is_free "0" show the
                // service-package toast. Each early return skips dismiss, so the popup stays open.
                if (identity==ConfigUtil.enterpriseUsers){//企业身份
                    if (company_audit!=1){
                        ConfigUtil.showToast(x.app(),"您的企业未认证或认证失败，请认证通过后发布职位！");
                        return;
                    }
                    if(!upper_limit&&TextUtils.equals(is_free,"1")){
                        ConfigUtil.showToast(x.app(),"您当前是免费会员，发布中的职位数已达到最大限制，升级VIP会员后可继续发布职位，建议您立即升级VIP会员!");
                        return;
                    }else if(!upper_limit&&!TextUtils.equals(is_free,"1")){
                        ConfigUtil.showToast(x.app(),"当前显示的职位已达到最大限制，建议您立即升级服务套餐或将暂时不招聘的职位设为关闭！");
                        return;
                    }else {
                        Intent intent = new Intent(mContext, IssueActivity.class);
                        intent.putExtra("fromJob", true);
                        intent.putExtra("second_url", "Appapi/company/jobs_add");
                        mContext.startActivity(intent);
                    }
                }else {
                    // Users of any other identity are not sent to IssueActivity; the callback
                    // decides where they go, and the popup then closes.
                    tqc.navigator();
                }
                popWindow.dismiss();
            }
        });

        rlfbjianli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the job entry. Personal users open the résumé editor in
                // CookieWebActivity, everyone else goes to tqc.navigator(), and both paths close
                // the popup.
                if (identity==ConfigUtil.personalUsers){//个人身份
                    Intent intent=new Intent(mContext, CookieWebActivity.class);
                    intent.putExtra("weburl", "Appapi/personal/resume_edit");
                    mContext.startActivity(intent);
                }else {
                    tqc.navigator();
                }
                popWindow.dismiss();
            }
        });
    }
}
