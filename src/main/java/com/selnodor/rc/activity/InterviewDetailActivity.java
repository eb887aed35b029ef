/*
 * Shows the details of one interview. It reads an interview id and a flag from the launching
 * intent, then sends a GET request to either a personal or a company endpoint with the stored
 * cookies as headers. The reply comes back through the handler, and the screen is filled only when
 * the reply's status is 1. In that case the resume name and notes go into two text views, and five
 * label/value rows are appended to the list that backs the adapter.
 */
package com.selnodor.rc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Boring;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.NetParams;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
* 面试详情
* */
@ContentView(R.layout.activity_order_detail)
public class InterviewDetailActivity extends MyBaseActivity {
    @ViewInject(R.id.user_id)
    private TextView user_id;
    @ViewInject(R.id.note)
    private TextView note;
    @ViewInject(R.id.lv_interview)
    private ListView lv_interview;
    /**
     * Backing list shared by the handler and the adapter. It is created as an ArrayList in
     * initView because the adapter constructor takes that type.
     */
    private List<Boring> mlist;
    private TqAdapter<Boring> tqAdapter;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    /**
     * Built while the activity is constructed, so it posts to the main thread's looper. Responses
     * queued there run after initView has returned, by which time the adapter exists. Only the
     * success code has a case, and the callback returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    // The body is parsed twice, once for status and once for data. Any status
                    // other than 1 leaves the list and text views empty.
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        String resume_name = data.getString("resume_name");
                        String interview_time = data.getString("interview_time");
                        String notes = data.getString("notes");
                        String address = data.getString("address");
                        String telephone = data.getString("telephone");
                        String contact = data.getString("contact");
                        String jobs_name = data.getString("jobs_name");
                        user_id.setText(resume_name);
                        note.setText(notes);

                        mlist.add(new Boring("面试职位", jobs_name));
                        // interview_time arrives as a numeric string. It is parsed to a long and
                        // formatted by ConfigUtil with mode 2.
                        mlist.add(new Boring("面试日期", ConfigUtil.stringToTime(Long.parseLong(interview_time), 2)));
                        mlist.add(new Boring("面试地点", address));
                        mlist.add(new Boring("联系人", contact));
                        mlist.add(new Boring("联系电话", telephone));
                        // Rows are added to the same list the adapter already holds, so notifying
                        // it is enough to redraw them.
                        tqAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            return false;
        }
    });
    private String BaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.talent-site.example/";

        initView();
    }

    private void initView() {
        mlist = new ArrayList<>();

        Intent intent = getIntent();
        String did = intent.getStringExtra("did");

        // Each stored TUser becomes a Cookie header of the form name=role. For example, a user
        // with name sid and role abc adds "Cookie: sid=abc".
        List<TUser> appCookies = DBHelper.getInstance().getAppCookies();

        //true为 个人中心面试详情跳转    false 为企业中心面试 详情 跳转
        boolean fromPer = intent.getBooleanExtra("fromPer", false);
        // fromPer defaults to false, so a caller that omits it gets the company endpoint. The two
        // branches differ only in the path.
        if (fromPer) {
            NetParams netParams = new NetParams(BaseUrl + "Appapi/personal/personal_interview_detail");
            for (TUser user : appCookies) {
                netParams.addHeader("Cookie", user.getName() + "=" + user.getRole());
            }
            netParams.addParameter("id", did);
            HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        } else {
            NetParams netParams = new NetParams(BaseUrl + "Appapi/company/jobs_interview_details");
            for (TUser user : appCookies) {
                netParams.addHeader("Cookie", user.getName() + "=" + user.getRole());
            }
            netParams.addParameter("id", did);
            HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        }

        // bindView puts each row's log_value into the title view and its log_addtime into the
        // content view.
        tqAdapter = new TqAdapter<Boring>((ArrayList<Boring>) mlist, R.layout.item_indetail) {
            @Override
            public void bindView(ViewHolder holder, Boring obj) {
                holder.setText(R.id.title, obj.getLog_value());
                holder.setText(R.id.content, obj.getLog_addtime());
            }
        };
        lv_interview.setAdapter(tqAdapter);
    }

    @Event(R.id.tv_buleback)
    private void getEvent(View view) {
        if (view.getId() == R.id.tv_buleback) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from ActivityCollectorUtil, pairing with the addActivity call in onCreate.
        ActivityCollectorUtil.removeActivity(this);
    }
}
