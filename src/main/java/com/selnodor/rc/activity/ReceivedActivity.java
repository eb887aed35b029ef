/*
 * Lists job applications the company has received, page by page, loading more on pull-up. Each
 * reply appends rows to mData, a mixed list of Received entries and Category placeholders for
 * resumes that no longer exist; the adapter is given mData and mNeed, which are only filled or
 * cleared in place, never reassigned. Resume tags are fetched once at start into mNeed. The
 * adapter reports mark and delete results to handler2, which reloads from page 1, and resume
 * download results to handler3, which only toasts. Tapping a valid row opens its resume.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.adapter.MutiWrongThree;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.Need;
import com.selnodor.rc.beans.Received;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.DisplayUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//收件箱：收到的职位申请
@ContentView(R.layout.activity_received)
public class ReceivedActivity extends MyBaseActivity implements MyListViewUtils.LoadListener {
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    @ViewInject(R.id.add_shadow)
    private View add_shadow;
    @ViewInject(R.id.ll_shaixuan)
    private LinearLayout ll_shaixuan;

    private MutiWrongThree myAdapter;
    /**
     * Holds Received rows and Category placeholders; filled only by handler and cleared only by
     * handler2.
     */
    private List<Object> mData = null;
    private List<Need> mNeed;   //简历标签
    private Context mContext;
    private String BaseUrl;
    /**
     * Starts at 1; pages 2 and up are requested by onLoad.
     */
    private int nowPage = 1;
    /**
     * null until the first list reply; onLoad treats null like true.
     */
    private Boolean isfull;
    private int popWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.talent-portal.example/";
        mContext = this;
        // 80% of DisplayUtil's figure, handed to the adapter.
        popWidth = (int) (0.8 * DisplayUtil.getScreenRelatedInformation(getApplicationContext()));
        initView();
    }

    private void initView() {
        add_shadow.setVisibility(View.GONE);
        ll_shaixuan.setVisibility(View.GONE);
        tv_domy.setText("收件箱");

        mData = new ArrayList<>();
        mNeed = new ArrayList<>();
        // The cast holds because mData was just created as an ArrayList.
        myAdapter = new MutiWrongThree(mContext, (ArrayList<Object>) mData, contentView, mNeed, BaseUrl, handler2, handler3, popWidth);
        contentView.setDivider(new ColorDrawable(0xffeff4fa));
        contentView.setDividerHeight(2);
        contentView.setInteface(this);
        contentView.setAdapter(myAdapter);
        contentView.setEmptyView(findViewById(R.id.empty));
        // The list request and the tag request are independent and may answer in either order.
        getList();
        NetParams netParams = new NetParams(BaseUrl + "Appapi/Category/getCategory?alias=QS_resumetag");
        HttpUtil.HttpsPostX(handler4, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Placeholder rows are Category objects and do nothing on tap.
                if (item instanceof Received) {
                    Intent intent = new Intent(mContext, JobDetailsActivity.class);
                    intent.putExtra("second_url", "index.php?m=appapi&c=resume&a=show&id=");
                    intent.putExtra("id", ((Received) item).getResume_id());
                    intent.putExtra("it_type", "resume");
                    startActivity(intent);
                }
            }
        });
    }

    private void getList() {
        NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_apply");
        // The first page is requested without a page parameter.
        if (nowPage > 1) {
            params.addParameter("page", nowPage);
        }
        for (TUser tUser : DBHelper.getInstance().getAppCookies()) {
            params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
        }
        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
    }

    @Override
    public void onLoad() {
        // Example: before any reply isfull is null, so equals fails and the else branch only shows
        // the no-more toast after 2 s; once a reply sets false, the next pull asks for page 2.
        if (Boolean.FALSE.equals(isfull)) {
            nowPage++;
            getList();
            // These run right after the request is sent, before its reply; handler redraws again
            // when the rows arrive.
            myAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(), "已经没有数据了");
                    myAdapter.notifyDataSetChanged();
                    contentView.loadComplete();
                }
            }, 2000);
        }
    }

    @Override
    public void PullLoad() {
        // Sends no request; it only redraws the current rows and ends the pull indicator after 1
        // s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);
    }

    //申请列表
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == ConfigUtil.successCode) {
                LogUtils.LOGI("received-msg", message.obj.toString());
                if (JSON.parseObject(message.obj.toString()).getIntValue("status") == 1) {
                    JSONObject data = JSON.parseObject(message.obj.toString()).getJSONObject("data");
                    // getBooleanValue gives false when the key is absent, so more pages are then
                    // allowed.
                    isfull = data.getBooleanValue("isfull");
                    JSONArray array = data.getJSONArray("list");
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        // A row missing fullname or experience_cn becomes a placeholder keyed by
                        // did, so that position still shows an entry.
                        if (item.getString("fullname") == null || item.getString("experience_cn") == null) {
                            mData.add(new Category(item.getString("did"), "该简历不存在或已删除"));
                        } else {
                            // Rows are appended, so each page adds to the ones already loaded.
                            mData.add(JSON.parseObject(item.toJSONString(), Received.class));
                        }
                    }
                }
                // Redraws even when status is not 1, leaving the list unchanged.
                myAdapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    //标记、删除的结果：提示并重新加载
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == ConfigUtil.successCode) {
                JSONObject json = JSON.parseObject(message.obj.toString());
                ConfigUtil.showToast(x.app(), json.getString("msg"));
                if (json.getIntValue("status") == 1) {
                    // Clearing before reloading page 1 keeps the fresh rows from landing after the
                    // old ones.
                    mData.clear();
                    myAdapter.notifyDataSetChanged();
                    nowPage = 1;
                    getList();
                }
            }
            return false;
        }
    });

    //邀请面试前下载简历的结果
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == ConfigUtil.successCode) {
                String msg = JSON.parseObject(message.obj.toString()).getString("msg");
                // An empty or missing msg gives no toast.
                if (!TextUtils.isEmpty(msg)) {
                    ConfigUtil.showToast(x.app(), msg);
                }
            }
            return false;
        }
    });

    //简历标签
    private Handler handler4 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == ConfigUtil.successCode) {
                JSONObject json = JSON.parseObject(message.obj.toString());
                if (json.getIntValue("status") == 1) {
                    String tags = json.getJSONObject("data").getJSONArray("QS_resumetag").toJSONString();
                    // Tags are added, not replaced, because the adapter already holds this list.
                    mNeed.addAll(JSON.parseArray(tags, Need.class));
                } else {
                    ConfigUtil.showToast(x.app(), json.getString("msg"));
                }
            }
            return false;
        }
    });

    /**
     * xUtils binds the back icon here after inject runs.
     */
    @Event(value = {R.id.tv_buleback})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
