/*
 * Shows how much of a company's service package is left. onCreate injects the views and registers
 * the activity. initView then fills the company name and logo from the intent, sends a GET to the
 * setmeal_surplus endpoint with the stored cookies, and inflates one page into the center-locked
 * ViewPager. The handler callback receives the reply on the main thread and writes the package
 * fields into that page's TextViews. The popup under the more icon either opens the explanation
 * screen or sends the same request again.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.CenterViewPager;
import com.selnodor.rc.UI.ZoomOutPageTransformer;
import com.selnodor.rc.adapter.MyPagerAdapter;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.DisplayUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.ShowImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_set_meal)
public class SurplusMealActivity extends MyBaseActivity{
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    @ViewInject(R.id.iv_icon)
    private ImageView iv_icon;
    @ViewInject(R.id.tv_company_name)
    private TextView tv_company_name;
    @ViewInject(R.id.tv_more)
    private ImageView tv_more;
    @ViewInject(R.id.ll_taocanbg)
    private LinearLayout ll_taocanbg;
    @ViewInject(R.id.tv_meal_name)
    private TextView tv_meal_name;
    private TextView two_cont1,two_cont2,two_cont3,two_cont4,two_cont5,my_time,my_name,two_tv_pay_money;
    @ViewInject(R.id.vpager_one)
    private CenterViewPager vpager_one;
    private MyPagerAdapter mAdapter;
    private ArrayList<View> aList;
    private LUser mLUser;
    private int linHeight;
    private Context mContext;
    private String BaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event method; every injected view field is null
        // until this call.
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        /**
         * 适配
         */
        linHeight = DisplayUtil.getScreenRelatedInformation(getApplicationContext()) / 2;
        BaseUrl = "https://www.jobsite.example/";
        mContext = this;
        initView();
    }

    /**
     *  业务逻辑
     */
    public void initView() {
        tv_domy.setText("套餐剩余明细");
        Intent intent = getIntent();
        String name = intent.getStringExtra("com_name");
        String logoUrl = intent.getStringExtra("logo_url");
        tv_company_name.setText(name);
        ShowImageUtil.displayRoundness(iv_icon,logoUrl);
        DBHelper mDBHelper = DBHelper.getInstance();
        mLUser = mDBHelper.getLuser();
        List<TUser> appCookies = mDBHelper.getAppCookies();
        NetParams np = new NetParams(BaseUrl+"index.php?m=appapi&c=CompanyService&a=setmeal_surplus");
        // Each stored TUser becomes one Cookie header in name=role form, so the request carries
        // the saved session cookies.
        for (TUser cook : appCookies) {
            np.addHeader("Cookie",cook.getName()+"="+cook.getRole());
        }
        // The reply comes back as a message to handler. Because handler runs on the main looper,
        // it cannot be handled before initView returns, so the page TextViews assigned below are
        // already set when the callback writes to them.
        HttpUtil.TqGetX(handler,np,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);

        aList = new ArrayList<View>();

        LayoutInflater la = getLayoutInflater();
        View view1 = la.inflate(R.layout.view_two, null, false);
        two_cont1= (TextView) view1.findViewById(R.id.cont1);
        two_cont2= (TextView) view1.findViewById(R.id.cont2);
        two_cont3= (TextView) view1.findViewById(R.id.cont3);
        // The view with id cont5 is kept in two_cont4 and cont4 in two_cont5, so sms_num is
        // written to cont5 and the discount to cont4.
        two_cont4= (TextView) view1.findViewById(R.id.cont5);
        two_cont5= (TextView) view1.findViewById(R.id.cont4);
        my_name= (TextView) view1.findViewById(R.id.my_name);
        my_time= (TextView) view1.findViewById(R.id.my_time);
        // The third label of the view_two layout is renamed to match the points value written into
        // cont3.
        TextView aTextView= (TextView) view1.findViewById(R.id.title3);
        aTextView.setText("剩余积分");
        two_tv_pay_money= (TextView) view1.findViewById(R.id.tv_pay_money);

        ImageView iv_sub= (ImageView) view1.findViewById(R.id.iv_sub);
        // The iv_sub image of the layout is hidden on this screen.
        iv_sub.setVisibility(View.GONE);
        aList.add(view1);



        // 最后，把我们写好的适配器交给ViewPager
        mAdapter = new MyPagerAdapter(aList);
        vpager_one.setAdapter(mAdapter);
        // Centers the single page; ZoomOutPageTransformer animates page changes.
        vpager_one.enableCenterLockOfChilds();
        // 设置ViewPager间距的动画
        vpager_one.setPageTransformer(true, new ZoomOutPageTransformer());

    }

    /**
     *  事件处理
     */
    @Event({R.id.iv_back,R.id.tv_more})
    private void chatOnClick(View v){
        // Clicks are wired by the @Event annotation instead of listeners: back closes the screen,
        // and the more icon opens the popup anchored under it.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_more:
                initDialog(tv_more, mContext);
                break;
        }
    }

    public void initDialog(View v, Context context) {
        LayoutInflater la = LayoutInflater.from(context);
        View inflate = la.inflate(R.layout.pup_box_two, null, false);
        Button xixi = (Button) inflate.findViewById(R.id.btn_xixi);
        Button hehe = (Button) inflate.findViewById(R.id.btn_hehe);
        // Passing true makes the popup focusable, so it takes input while it is shown.
        final PopupWindow pw = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setAnimationStyle(R.anim.anim_pop);
        pw.setTouchable(true);
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });
        // On older Android versions a PopupWindow only dismisses on outside touches when it has a
        // background drawable; a transparent one keeps the layout's own look.
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.showAsDropDown(v, 0, 0);
        xixi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_xixi opens ExplainActivity and closes the popup.
                Intent in1 = new Intent(getApplicationContext(), ExplainActivity.class);
                startActivity(in1);
                pw.dismiss();
            }
        });
        hehe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_hehe reads the cookies again and repeats the surplus request; its reply goes
                // through the same handler and refreshes the fields.
                NetParams np = new NetParams(BaseUrl+"index.php?m=appapi&c=CompanyService&a=setmeal_surplus");
                for (TUser cook : DBHelper.getInstance().getAppCookies()) {
                    np.addHeader("Cookie",cook.getName()+"="+cook.getRole());
                }
                HttpUtil.TqGetX(handler,np,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
                pw.dismiss();
            }
        });
    }

    /**
     * 网络回调
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only successCode is handled. For any other what value the callback returns false
            // without work, and Handler's own handleMessage still runs.
            switch (msg.what) {
                case ConfigUtil.successCode:
                    LogUtils.LOGI("setmeal-msg", msg.obj.toString());
                    int status1 = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    // Fields change only when status is 1; any other status leaves the previous
                    // text.
                    if (status1 == 1) {
                        JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        String ads = data.getString("setmeal_name");
                        tv_meal_name.setText("我的套餐：" + ads);
                        // surplus_jobs is read with getIntValue, so a missing key shows 0, while
                        // the other values are copied as strings.
                        two_cont1.setText(data.getIntValue("surplus_jobs")+"");
                        two_cont2.setText(data.getString("download_resume"));
                        two_cont3.setText(data.getString("points"));
                        two_cont4.setText(data.getString("sms_num"));
                        my_name.setText(data.getString("setmeal_name"));
                        String a=data.getString("endtime");
                        // endtime is a Unix time in seconds. The seconds left are divided down to
                        // whole days and truncated: endtime = now + 129600 (1.5 days) gives
                        // 129600/3600/24 = 1, shown as 剩1天.
                        int endtime = (Integer.parseInt(a) - (int) (System.currentTimeMillis() / 1000)) / 3600 / 24;
                        // An endtime of "0" shows 无限期 in place of the computed day count.
                        if (TextUtils.equals(a,"0")){
                            my_time.setText("无限期");
                        }else {
                            my_time.setText("剩"+endtime+"天");
                        }
                        two_cont5.setText(data.getString("discount_tpl")+"折");
                        two_tv_pay_money.setText("￥"+data.getString("expense"));
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 解绑
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate, so ActivityCollectorUtil no longer holds this
        // finished activity.
        ActivityCollectorUtil.removeActivity(this);
    }

}
