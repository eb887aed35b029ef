/*
 * Shows a paged list of recommended jobs or resumes for the logged-in user. On creation it reads
 * the stored user and cookies, picks one of two query endpoints by user type, and sends a GET
 * request whose reply goes to the shared handler. The handler parses each successful reply,
 * appends the parsed Job objects to the list behind the adapter, and stores whether the server
 * reports the data as full. onLoad requests further pages through the same handler until that flag
 * is set, while PullLoad only redraws after a delay.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Job;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.design.FlowLayout;
import com.selnodor.rc.listener.TianqiClicke;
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

/**
 * The layout comes from this annotation and is bound in onCreate by x.view().inject. The activity
 * also takes the list's load, pull and navigator callbacks.
 */
@ContentView(R.layout.activity_recommend)
public class RecommendActivity extends MyBaseActivity implements MyListViewUtils.LoadListener,TianqiClicke {

    private String BaseUrl;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    private Context mContext;
    private LUser mLUser;
    /**
     * Holds the parsed user type. It is compared with ConfigUtil.enterpriseUsers to choose the
     * endpoint.
     */
    private int identity=0;
    /**
     * Set once in initView and reused by onLoad, so every page is requested from the same
     * endpoint.
     */
    private String queryUrl;
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;
    private TqAdapter<Job> tqAdapter;
    /**
     * The same list object is given to the adapter. Replies are appended and never cleared, so
     * pages build up.
     */
    private List<Job> mjob;
    /**
     * Taken from the latest reply. It is false until a reply sets it, so onLoad keeps requesting
     * pages until then.
     */
    private boolean isfull;
    /**
     * The first request sends no page parameter. onLoad increments before sending, so the second
     * request asks for page 2.
     */
    private int nowPage = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, because tv_domy and contentView are only assigned by
        // it.
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.jobsite.example/";
        initView();

    }

    private void initView() {
        mContext = this;
        tv_domy.setText("精准推荐");

        DBHelper instanse = DBHelper.getInstance();
        mLUser = instanse.getLuser();
        // Integer.parseInt throws if the stored type is not integer text.
        identity = Integer.parseInt(mLUser.getUtype());
        List<TUser> appCookies = instanse.getAppCookies();
        if (identity==ConfigUtil.enterpriseUsers){
            queryUrl = BaseUrl+"index.php?m=Appapi&c=company&a=ajax_get_interest_resume";
        }else {
            queryUrl = BaseUrl+"index.php?m=Appapi&c=personal&a=ajax_get_interest_jobs";
        }
        NetParams netParams = new NetParams(queryUrl);
        //拼接cookie
        if (appCookies != null && !appCookies.isEmpty()) {
            for (TUser ce : appCookies) {
                // Each stored cookie becomes its own Cookie header in the form name=role.
                netParams.addHeader("Cookie", ce.getName() + "=" + ce.getRole());
            }
        }
        // The reply arrives later as a message on handler, with what set to the success or fail
        // code. The list and adapter created below must exist before it is handled.
        HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
        mjob = new ArrayList<>();
        tqAdapter = new TqAdapter<Job>((ArrayList) mjob,R.layout.item_nochat_job_two) {
            @Override
            public void bindView(ViewHolder holder, Job obj) {
                holder.setText(R.id.tv_nochat_title, obj.getJobs_name());//职位名
                //地址
                holder.setText(R.id.tv_nochat_comname, obj.getDistrict_cn() + " | " + obj.getEducation_cn() + " | " + obj.getExperience_cn());
                holder.setText(R.id.tv_company_name, obj.getCompanyname());//公司名
                holder.setText(R.id.tv_nochat_wage, obj.getWage_cn());//工资
                holder.setText(R.id.tv_nochat_time, obj.getRefreshtime_cn() );//更新时间
                // A value of 1 shows the on-site badge, and any other value hides it.
                if (obj.getCom_report()==1){//表示有实地认证
                    holder.setVisibility(R.id.iv_company_local, View.VISIBLE);
                }else {
                    holder.setVisibility(R.id.iv_company_local, View.GONE);
                }
                // These fields are strings parsed on every bind, so non-numeric text throws here.
                if (Integer.parseInt(obj.getCompany_audit()) == 1) {//表示企业已认证
                    holder.setVisibility(R.id.iv_company_auth, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.iv_company_auth, View.GONE);
                }
                // For example, "2" shows the member icon, while "1" or "0" hides it.
                if (Integer.parseInt(obj.getSetmeal_id())>1){//表示企业购买会员
                    holder.setVisibility(R.id.iv_company_order, View.VISIBLE);
                }else {
                    holder.setVisibility(R.id.iv_company_order, View.GONE);
                }
                FlowLayout fl=holder.getView(R.id.flow_layout);
                if(obj.getTag_cn()!=null&&obj.getTag_cn().size()>0) {
                    fl.setVisibility(View.VISIBLE);
                }else {
                    fl.setVisibility(View.GONE);
                    // Returning early skips tag rebuilding, because the hidden layout shows
                    // nothing.
                    return;
                }
                // Row views are reused, so tags from a previously bound job are removed before
                // adding new ones.
                fl.removeAllViews();
                for (int i = 0; i < obj.getTag_cn().size(); i++) {
                    TextView tv = new TextView(mContext);
                    tv.setText(obj.getTag_cn().get(i));
                    // Both colours are fully opaque ARGB values.
                    tv.setTextColor(0xff1787FB);
                    tv.setPadding(20, 6, 20, 6);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(14);
                    tv.setBackgroundColor(0xffECF5FF);
                    fl.addView(tv);
                }
            }
        };
        contentView.setInteface(this);
        contentView.setTianqiClicke(this);
        contentView.setAdapter(tqAdapter);
        // The empty view shows while the adapter has no items, for example until the first reply
        // adds jobs.
        contentView.setEmptyView(findViewById(R.id.empty));
        // 为单个item项添加点击事件
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
                Job job = (Job) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, JobDetailsActivity.class);
                // The detail screen gets the URL path and the job id as separate extras.
                intent.putExtra("second_url", "index.php?m=appapi&c=jobs&a=job_show&id=");
                intent.putExtra("id", job.getId());
                intent.putExtra("it_type", "job");
                startActivity(intent);
            }
        });
    }

    @Event(R.id.tv_buleback)
    private void myClick(View view){
        int id = view.getId();
        if (id == R.id.tv_buleback) {
            finish();
        }
    }

    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Fail-code messages and replies whose status is not 1 are dropped without any message
            // to the user.
            if (msg.what==ConfigUtil.successCode) {
                LogUtils.LOGI("recommendpage", msg.obj.toString());
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status")==1) {
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    JSONArray resume = data.getJSONArray("resume");
                    // getBooleanValue yields false when the key is absent, so paging continues.
                    isfull = data.getBooleanValue("isfull");
                    List<Job> jobs = JSONObject.parseArray(resume.toJSONString(), Job.class);
                    mjob.addAll(jobs);
                    tqAdapter.notifyDataSetChanged();

                }
            }
            // Returning false lets Handler go on to its own handleMessage, which a plain Handler
            // leaves empty.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    @Override
    public void onLoad() {
        if (!isfull){
            // Increments first, so the first call asks for page 2.
            nowPage++;
            NetParams netParams = new NetParams(queryUrl);
            netParams.addParameter("page",nowPage);
            List<TUser> appCookies = DBHelper.getInstance().getAppCookies();
            if (appCookies != null && !appCookies.isEmpty()) {
                for (TUser ce : appCookies) {
                    netParams.addHeader("Cookie", ce.getName() + "=" + ce.getRole());
                }
            }
            HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
            // This runs at once, before the reply. The new rows show when the handler notifies
            // again.
            tqAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        }else {
            // This local Handler hides the field and posts to the current thread's looper.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(), "已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    // After two seconds the toast shows and the list is marked through
                    // setClicked(true).
                    contentView.setClicked(true);
                }
            }, 2000);
        }
    }

    @Override
    public void PullLoad() {
        // No new request is sent. The existing data is only redrawn and the loading state ended
        // after one second.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);
    }

    @Override
    public void navigator() {
        // The navigator callback opens PositionActivity.
        Intent intent = new Intent(mContext, PositionActivity.class);
        startActivity(intent);
    }

}
