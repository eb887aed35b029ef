/*
 * Shows a paged list of job fairs fetched from the site's jobfair_list endpoint and opens the
 * chosen fair in SimWebActivity. initView sets up the list and sends the first request. Each
 * response reaches the handler, which appends that page to mFairAll and rebuilds mData, the rows
 * the adapter shows, from every page received so far. onLoad asks for the next page until the
 * server reports isfull, and the item click listener picks the web address from the row's type.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.adapter.MuyiJobFairAdapter;
import com.selnodor.rc.beans.FairAll;
import com.selnodor.rc.beans.JobFairOne;
import com.selnodor.rc.beans.JobFairTwo;
import com.selnodor.rc.beans.LUser;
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

@ContentView(R.layout.activity_collect_extend)
public class JobFairActivity extends MyBaseActivity implements MyListViewUtils.LoadListener {
    @ViewInject(R.id.mlv_extend)
    private MyListViewUtils lv_collect;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    private Context mContext;
    private LUser mLUser;
    private DBHelper dbHelper;
    /**
     * Rows shown by the adapter, which is given this list in initView; the handler clears and
     * refills it in place rather than replacing it.
     */
    private List<Object> mData = null;
    /**
     * Every FairAll received so far across all pages; it only grows, and mData is rebuilt from it
     * on each response.
     */
    private List<FairAll> mFairAll;
    private MuyiJobFairAdapter tqAdapter = null;
    private String h5Url;

    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;

    /**
     * Last page requested: the first request sends no page parameter, and each onLoad call sends
     * 2, 3 and so on.
     */
    private int nowPage = 1;
    /**
     * Taken from each response's data.isfull; once true, onLoad stops sending requests.
     */
    private Boolean isfull = false;

    /**
     * Receives HttpUtil results. Only a message with successCode whose body has status 1 changes
     * the list; any other message is ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("JobFairActivity", msg.obj.toString());
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1){
                    JSONObject obj_data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    isfull = obj_data.getBoolean("isfull");
                    // The page's entries are decoded from data.list into FairAll objects.
                    List<FairAll> list = JSONObject.parseArray( obj_data.getJSONArray("list").toJSONString(),FairAll.class);

                    // mData is emptied and rebuilt from all of mFairAll rather than appended to,
                    // because only the very first fair gets a different row type.
                    mData.clear();
                    tqAdapter.notifyDataSetChanged();

                    mFairAll.addAll(list);
                    LogUtils.LOGI("JobFairActivity", mFairAll.toString());

                    for (int position = 0; position < mFairAll.size(); position++) {
                        FairAll post = mFairAll.get(position);
                        // Example: after two pages of 10, mFairAll holds 20, giving one JobFairTwo
                        // at position 0 and nineteen JobFairOne rows. The first row carries the
                        // url, exhibitor and booth links, while the others carry predetermined_ok
                        // instead.
                        if (position == 0) {
                            JobFairTwo j2 = new JobFairTwo(post.getId(), post.getTitle(), post.getAddress(), post.getHolddate_start(), post.getHolddate_end(), post.getUrl(), post.getExhibitorsurl(), post.getBooth_url());
                            mData.add(j2);
                        } else {
                            JobFairOne j1 = new JobFairOne(post.getId(), post.getTitle(), post.getAddress(), post.getHolddate_start(), post.getHolddate_end(), post.getPredetermined_ok());
                            mData.add(j1);
                        }
                    }
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        h5Url = "https://www.jobsite.example/";
        mContext = this;
        initView();
    }

    private void initView() {
        tv_domy.setText("招聘会");
        mData = new ArrayList<>();
        mFairAll = new ArrayList<>();

        tqAdapter = new MuyiJobFairAdapter(mContext, (ArrayList<Object>) mData);
        lv_collect.setInteface(this);
        lv_collect.setAdapter(tqAdapter);

        dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();

        // The first page is requested without a page parameter.
        NetParams params = new NetParams(h5Url+"index.php?m=appapi&c=jobfair&a=jobfair_list");
        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

        lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object itementityItem = parent.getItemAtPosition(position);
                // JobFairTwo rows open the site address plus the fair's own url. Every other row
                // is cast to JobFairOne and opens the show page by id.
                if (itementityItem instanceof JobFairTwo) {
                    JobFairTwo j2 = (JobFairTwo) itementityItem;
                    Intent intent = new Intent(mContext, SimWebActivity.class);
                    intent.putExtra("weburl", "https://www.jobsite.example/" + j2.getUrl());
                    mContext.startActivity(intent);
                } else {
                    JobFairOne j3 = (JobFairOne) itementityItem;
                    Intent intent = new Intent(mContext, SimWebActivity.class);
                    intent.putExtra("weburl", "https://www.jobsite.example/index.php?m=appapi&c=Jobfair&a=show&id=" + j3.getId());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Event(R.id.tv_buleback)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    @Override
    public void onLoad() {
        // The next-page request is sent and the loading state is closed at once, before the
        // response arrives; new rows appear later, when the handler rebuilds mData.
        if(!isfull){
            nowPage += 1;
            LogUtils.LOGI("JobFairActivity",nowPage+"");
            NetParams params = new NetParams(h5Url + "index.php?m=appapi&c=jobfair&a=jobfair_list");
            params.addParameter("page", nowPage);
            LogUtils.LOGI("JobFairActivity",params+"");
            HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            tqAdapter.notifyDataSetChanged();
            lv_collect.loadComplete();
        }else {
            // With isfull true, after 2000 ms a toast says there is no more data and loading is
            // closed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(),"已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    lv_collect.loadComplete();
                }
            }, 2000);
        }
    }

    @Override
    public void PullLoad() {
        // Pull-to-refresh sends no request; after 1000 ms it only redraws the current rows and
        // closes the loading state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                lv_collect.loadComplete();
            }
        }, 1000);
    }
}
