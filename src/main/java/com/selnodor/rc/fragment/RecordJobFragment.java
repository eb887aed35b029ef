/*
 * Shows a paged list of job fair booking records, each row giving the fair title, booth position,
 * booking time and audit state. initView sends the first request with the stored cookies, and
 * handler appends every successful response to mRecordJob and redraws the list through tqAdapter.
 * onLoad requests the following pages through the same handler until a response reports isfull.
 * Because both requests share handler, rows are added in the order the responses arrive. Tapping a
 * row opens that fair's page in SimWebActivity.
 */
package com.selnodor.rc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.activity.SimWebActivity;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.RecordJob;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_collect)
public class RecordJobFragment extends MyBaseFragment implements MyListViewUtils.LoadListener {


    @ViewInject(R.id.ls_collect)
    private MyListViewUtils ls_collect;
    private TqAdapter<RecordJob> tqAdapter;
    private List<RecordJob> mRecordJob;
    private String BaseUrl;
    /**
     * Copied from the isfull flag of each successful response; once it is true, onLoad stops
     * sending requests and only shows the no-more-data toast.
     */
    private Boolean isfull = false;

    /**
     * The first request carries no page parameter, and onLoad increments this before each later
     * request, so the first load-more asks for page 2.
     */
    private int nowPage=1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseUrl = "https://www.talentsite.example/";
        initView();

    }

    private void initView() {

        mRecordJob=new ArrayList<>();

        // Each stored TUser becomes one Cookie header, with getName as the cookie name and getRole
        // as its value; an empty table sends the request with no cookies.
        List<TUser> appCookies = DBHelper.getInstance().getAppCookies();
        NetParams netParams=new NetParams(BaseUrl+"index.php?m=appapi&c=company&a=jobfair_enact");

        for (TUser cookies:appCookies) {
            netParams.addHeader("Cookie",cookies.getName()+"="+cookies.getRole());
        }

        // The reply is delivered to handler, which appends to mRecordJob and notifies tqAdapter,
        // so both must exist by the time it runs.
        HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);


        tqAdapter=new TqAdapter<RecordJob>((ArrayList<RecordJob>) mRecordJob,R.layout.item_record_job) {
            @Override
            public void bindView(ViewHolder holder,RecordJob obj) {
               holder.setText(R.id.tv_first,obj.getJobfair_title());
               holder.setText(R.id.tv_second,"展位号："+obj.getPosition());
               // eaddtime must be a numeric string, because Long.parseLong throws
               // NumberFormatException on anything else, including null or empty.
               holder.setText(R.id.tv_third,"预定时间："+ConfigUtil.stringToTime(Long.parseLong(obj.getEaddtime()),3));
                int s = Integer.parseInt(obj.getAudit());
                // An audit of 1 shows the booked label, 2 shows the awaiting-review label, and any
                // other number shows the not-approved label; a non-numeric audit throws in
                // parseInt.
                String ss=s==1?"成功预定":(s==2?"等待审核":"审核未通过");
              holder.setText(R.id.tv_audit,ss);


            }
        };
        ls_collect.setInteface(this);
        ls_collect.setAdapter(tqAdapter);

        ls_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                RecordJob item= (RecordJob) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), SimWebActivity.class);
                // The fair id goes straight into the query string of the page that SimWebActivity
                // loads.
                intent.putExtra("weburl",BaseUrl+"index.php?m=appapi&c=Jobfair&a=show&id="+item.getJobfair_id());
                startActivity(intent);
            }
        });

    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                // Messages whose what is not successCode, such as failCode, are ignored, as are
                // replies whose status is not 1, so the list stays unchanged on failure.
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {// 正常返回结果

                    LogUtils.LOGI("ApplyFragment-msg",msg.obj.toString());


                    JSONObject data=JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                   String list = data.getJSONArray("list").toJSONString();
                   isfull = data.getBooleanValue("isfull");
                    List<RecordJob> recordJobs =JSONObject.parseArray(list,RecordJob.class);
                    LogUtils.LOGI("recordJobs",recordJobs.toString());
                    // Rows are appended, never replaced, so each page extends the ones already
                    // shown.
                    mRecordJob.addAll(recordJobs);

                    tqAdapter.notifyDataSetChanged();



                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }

    });


    /**
     * 上拉加载下一页
     * 数据已全部加载时只提示没有数据。
     */
    @Override
    public void onLoad() {
        if (!isfull) {
            // nowPage moves forward as soon as the request is sent, whether or not that request
            // later succeeds.
            nowPage++;
            NetParams netParams=new NetParams(BaseUrl+"index.php?m=appapi&c=company&a=jobfair_enact");
            netParams.addParameter("page",nowPage);
            for (TUser cookies:DBHelper.getInstance().getAppCookies()) {
                netParams.addHeader("Cookie",cookies.getName()+"="+cookies.getRole());
            }
            HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);

            // The notify call and loadComplete run right after the request is sent, before any
            // reply; new rows appear only later, when handler notifies the adapter.
            tqAdapter.notifyDataSetChanged();
            ls_collect.loadComplete();
        } else {
            // Waits two seconds before showing the toast and ending the loading indicator.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(), "已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    ls_collect.loadComplete();
                }
            }, 2000);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void PullLoad() {
        // Sends no request; it only redraws the current rows after one second and ends the refresh
        // indicator.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                ls_collect.loadComplete();
            }
        }, 1000);
    }


}
