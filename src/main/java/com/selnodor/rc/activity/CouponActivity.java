/*
 * Shows the signed-in user's coupons in a list. initView builds a request to the gifts endpoint,
 * adds each cookie stored in DBHelper as a Cookie header and sends it through HttpUtil with this
 * activity's handler. On the success code, the handler parses data.list into Coupon objects,
 * appends them to mCoupon and notifies the adapter, which shares that same list. Each row's use
 * button either shows the server's note when the coupon cannot be used, or opens
 * SetMealTwoActivity with the coupon's id, price and package name.
 */
package com.selnodor.rc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Coupon;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_collect)
public class CouponActivity extends MyBaseActivity {

    @ViewInject(R.id.lv_collect)
    private ListView lv_collect;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;

    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;

    private List<Coupon> mCoupon;

    private String BaseUrl;

    private TqAdapter<Coupon> tqAdapter;

    private LUser mLUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        //获取域名
        BaseUrl = "https://www.selnodor.cn/";
        initView();
    }

    /**
     * 初始化视图
     */
    public void initView() {
        tv_domy.setText("优惠券");
        mCoupon = new ArrayList<>();
        DBHelper db = DBHelper.getInstance();
        mLUser = db.getLuser();
        //获取cookie
        List<TUser> mAppCookie = db.getAppCookies();
        NetParams netParams = new NetParams(BaseUrl
                + "index.php?m=appapi&c=CompanyService&a=gifts");
        // Each stored row becomes its own Cookie header in the form name=role, e.g. name "a" with
        // role "b" gives "a=b". With no rows, the request goes out without cookies.
        for (TUser n : mAppCookie) {
            netParams.addHeader("Cookie", n.getName()+"="+n.getRole());
        }
        // Only a message with ConfigUtil.successCode is handled in the handler below. No branch
        // exists for the failure code, so the list then stays empty.
        HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
        // The cast is valid because mCoupon was created as an ArrayList above. The adapter keeps
        // that list object, so rows added by the handler appear after notifyDataSetChanged.
        tqAdapter = new TqAdapter<Coupon>((ArrayList<Coupon>) mCoupon,
                R.layout.item_coupon) {

            @Override
            public void bindView(ViewHolder holder, Coupon obj) {
                int gift_type=Integer.parseInt(obj.getGift_type());
                int is_used=Integer.parseInt(obj.getIs_used());
                int time=Integer.parseInt(obj.getDeadtime());
                long nowtime = System.currentTimeMillis() / 1000;
                // An is_expire of 1 shows the expiring badge; any other value passes resource 0
                // for that image.
                holder.setImageResource(R.id.jijiangdaoqi, obj.getIs_expire()==1 ? R.mipmap.jijiangdaoqi
                        : 0);
                // A gift_type of 1 picks the first image set for both the button and the coupon
                // art; any other number picks the second.
                holder.setImageResource(R.id.pay2, gift_type==1 ? R.mipmap.okuse
                        : R.mipmap.okuse2);
                holder.setImageResource(R.id.coupon, gift_type==1 ? R.mipmap.coupon2
                        : R.mipmap.coupon1);
                holder.setText(R.id.name1, obj.getGift_name());
                holder.setText(R.id.name2, "限条件："+"仅限购买"+obj.getSetmeal_name()+"套餐");
                holder.setText(R.id.name3, "卷编号："+obj.getIssue_num());
                holder.setText(R.id.name4, "有效期："+obj.getEffectiveduring());
                holder.setText(R.id.pay1, "￥"+obj.getPrice());
                //去使用
                holder.setOnClickListener(R.id.pay2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Usability comes from the server's is_use flag, and the toast shows
                        // is_use_note, which is empty when the server omitted it.
                        if(obj.getIs_use()==0){
                        //提示不可以用
                            ConfigUtil.showToast(x.app(),obj.getIs_use_note());
                        }else{
                        //进入支付
                            Intent intent = new Intent(CouponActivity.this, SetMealTwoActivity.class);
                            intent.putExtra("fromCouponActivity",true);
                            intent.putExtra("gift_id",obj.getId());
                            intent.putExtra("deductible_val",obj.getPrice());
                            intent.putExtra("setmeal_name",obj.getSetmeal_name());
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        lv_collect.setBackgroundColor(Color.parseColor("#F5F5F5"));
        lv_collect.setAdapter(tqAdapter);
    }

    //点击监听
    @Event({R.id.tv_buleback})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    LogUtils.LOGI("CouponActivity",msg.obj.toString());
                    // Only status 1 is processed; any other status leaves the list unchanged.
                    int ok = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (ok == 1) {
                        JSONArray jsonArray = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("list");
                        for (int i=0; i<jsonArray.size(); i++) {
                            JSONObject object=jsonArray.getJSONObject(i);
                            JSONObject gift_info=object.getJSONObject("gift_info");

                            //获取使用期限
                            String effectiveduring= ConfigUtil.stringToTime(Long.parseLong(object.getString("addtime")),1)
                                    +"-"+ ConfigUtil.stringToTime(Long.parseLong(object.getString("deadtime")),1);
                            //获取id
                            String id=object.getString("id");
                            String gift_id=object.getString("gift_id");
                            String is_used=object.getString("is_used");
                            String gift_type=object.getString("gift_type");
                            String static_id=object.getString("static_id");
                            String issue_num=object.getString("issue_num");
                            String gift_name=gift_info.getString("gift_name");
                            String price=gift_info.getString("price");
                            String setmeal_name=gift_info.getString("setmeal_name");
                            String deadtime=object.getString("deadtime");//结束日期
                            // Defaults to an empty note when the key is absent.
                            String is_use_note="";
                            if(object.containsKey("is_use_note")){
                                is_use_note=object.getString("is_use_note");
                            }

                            // fastjson's getIntValue returns 0 for a missing key, so a coupon
                            // without is_use is treated as unusable when tapped.
                            int is_use=object.getIntValue("is_use");
                            int is_expire=object.getIntValue("is_expire");
                            mCoupon.add(new Coupon(id, gift_id, is_used, gift_type, static_id,
                                    issue_num, gift_name, price, setmeal_name, effectiveduring, deadtime, is_use_note, is_use,is_expire));
                        }
                        // The adapter is notified once, after the whole batch is appended. Items
                        // are added without clearing first, so a second success response would
                        // duplicate rows.
                        tqAdapter.notifyDataSetChanged();

                    }
                    break;

            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters so the activity collector no longer tracks this destroyed activity.
        ActivityCollectorUtil.removeActivity(this);
    }
}
