/*
 * Lists recommended resumes or jobs for the logged-in user, choosing the endpoint by the user type
 * stored in the local database. xUtils injects the layout, the views and the back-button handler,
 * then initView sends the first request and sets up the adapter and the list callbacks. Each reply
 * is appended to mjob in handler, and its isfull flag decides whether onLoad fetches the next page
 * or only reports that nothing is left. Tapping a row opens JobDetailsActivity for that resume.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.MyListViewUtils;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.Resume;
import com.selnodor.rc.beans.TUser;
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

@ContentView(R.layout.activity_recommend)
public class CompanyRecActivity extends MyBaseActivity implements MyListViewUtils.LoadListener,TianqiClicke{

    private Context mContext;
    private LUser mLUser;
    /**
     * User type parsed from the stored LUser and compared with ConfigUtil.enterpriseUsers to pick
     * the endpoint.
     */
    private int identity=0;
    private String BaseUrl;
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;
    private TqAdapter<Resume> tqAdapter;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    private List<Resume> mjob;
    /**
     * Endpoint chosen once in initView and reused by onLoad for every later page.
     */
    private String queryUrl;
    /**
     * Page number of the latest request; the first request sends no page parameter, so the first
     * onLoad asks for page 2.
     */
    private int nowPage = 1;
    /**
     * Set from each reply; true stops onLoad from requesting further pages.
     */
    private boolean isfull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which uses the injected tv_domy and contentView; it also binds
        // myClick to the back button.
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = "https://www.recruit-portal.example/";
        initView();
    }

    private void initView() {
        mContext = this;
        tv_domy.setText("精准推荐");
        DBHelper dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        // utype must hold an integer string, since parseInt throws otherwise.
        identity = Integer.parseInt(mLUser.getUtype());
        List<TUser> appCookies = dbHelper.getAppCookies();
        if(identity==ConfigUtil.enterpriseUsers){
            queryUrl = BaseUrl + "index.php?m=Appapi&c=company&a=ajax_get_interest_resume";
        }else{
            queryUrl = BaseUrl + "index.php?m=Appapi&c=personal&a=ajax_get_interest_jobs";
        }
        NetParams params = new NetParams(queryUrl);
        // Each stored cookie becomes its own Cookie header of the form name=role.
        if(appCookies != null && !appCookies.isEmpty()){
            for (TUser user:appCookies){
                params.addHeader("Cookie", user.getName() + "=" + user.getRole());
            }
        }
        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        mjob = new ArrayList<>();
        tqAdapter = new TqAdapter<Resume>((ArrayList<Resume>) mjob,R.layout.resume_item_three) {
            @Override
            public void bindView(ViewHolder viewHolder, Resume s) {
                viewHolder.setText(R.id.tv_username,s.getFullname_());
                viewHolder.setText(R.id.tv_middle,s.getDistrict_cn()+" | "+s.getExperience_cn()+" | "+s.getEducation_cn());
                viewHolder.setText(R.id.tv_job,"意向职位："+s.getIntention_jobs());
                viewHolder.setText(R.id.tv_pay,s.getWage_cn());
                // sex "1" shows the man icon; any other number shows the woman icon.
                viewHolder.setImageResource(R.id.iv_sign,Integer.parseInt(s.getSex())==1?R.mipmap.man:R.mipmap.woman);
                viewHolder.setRoundImageUrl(R.id.iv_icon,s.getPhotosrc());
                viewHolder.setText(R.id.tv_timetodate,s.getRefreshtime_cn());
                // A stick value of 1 shows the top icon, and any other number sets resource 0,
                // leaving no icon.
                viewHolder.setImageResource(R.id.iv_tagicon,Integer.parseInt(s.getStick())==1?R.mipmap.top:0);
                String strong_tag = s.getStrong_tag();
                // A non-empty strong_tag draws the name in the highlight color and an empty one in
                // the default text color; setting it in both branches keeps a reused row from
                // keeping an old color.
                if(!TextUtils.isEmpty(strong_tag)){
                    viewHolder.setTextColor(R.id.tv_username,0xffffaf24);
                }else{
                    viewHolder.setTextColor(R.id.tv_username,0xff333333);
                }
            }
        };
        // This activity receives onLoad, PullLoad and navigator from the list view.
        contentView.setInteface(this);
        contentView.setTianqiClicke(this);
        contentView.setAdapter(tqAdapter);
        contentView.setEmptyView(findViewById(R.id.empty));
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Resume obj = (Resume) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(getApplication(), JobDetailsActivity.class);
                // JobDetailsActivity receives the resume path prefix, the row id and the type
                // resume.
                intent.putExtra("second_url","index.php?m=appapi&c=resume&a=show&id=");
                intent.putExtra("id", obj.getId());
                intent.putExtra("it_type","resume");
                startActivity(intent);
            }
        });
    }

    /**
     * Appends each successful page to mjob rather than replacing the list, so rows accumulate in
     * the order the replies arrive.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ConfigUtil.successCode:
                    LogUtils.LOGI("recommendpage",msg.obj.toString());
                    JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                    int status = jsonObject.getIntValue("status");
                    if(status==1){
                        JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        JSONArray ls1 = data.getJSONArray("resume");
                        // isfull is stored from each reply so that the next onLoad sees whether
                        // more pages remain.
                        isfull = data.getBooleanValue("isfull");
                        List<Resume> listUser = JSONObject.parseArray(ls1.toJSONString(), Resume.class);
                        mjob.addAll(listUser);
                        tqAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            return false;
        }
    });

    @Event(R.id.tv_buleback)
    private void myClick(View v){
        switch (v.getId()){
            case R.id.tv_buleback:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the screen from the shared activity list it joined in onCreate.
        ActivityCollectorUtil.removeActivity(this);
    }

    @Override
    public void onLoad() {
        // While more pages exist, nowPage advances and the next page is requested with the same
        // cookies; the footer is released at once and the new rows appear when handler receives
        // them. For example, the first call after the initial load asks for page 2.
        if(!isfull){
            nowPage++;
            NetParams netParams = new NetParams(queryUrl);
            netParams.addParameter("page",nowPage);
            List<TUser> appCookies = DBHelper.getInstance().getAppCookies();
            if(appCookies != null && !appCookies.isEmpty()){
                for (TUser user:appCookies){
                    netParams.addHeader("Cookie", user.getName() + "=" + user.getRole());
                }
            }
            HttpUtil.TqGetX(handler,netParams,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
            tqAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        }else{
            // With no pages left, the toast and setClicked(true) run after a 2 second delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(),"已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    contentView.setClicked(true);
                }
            }, 2000);
        }
    }

    @Override
    public void PullLoad() {
        // Pull-to-refresh sends no request; after 1 second it redraws the current rows and ends
        // the refresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);
    }

    @Override
    public void navigator() {
        Intent intent = new Intent(mContext, ResumeActivity.class);
        startActivity(intent);
    }
}
