/*
 * Builds a recruiting home screen with a rotating banner, two category shortcuts, a newest-jobs
 * list, a recommended-companies grid and a keyword search box. After injection, onViewCreated sets
 * up the banner and initView sends one index request; handler turns the reply into banner items,
 * mCategory and the first contents of both lists. Clicks on tv_zxzw and tv_mqzp ask for further
 * pages through handler5 and handler4, which replace the list contents instead of appending. The
 * searchType chosen in the initDialog popup decides which activity receives the search key. All
 * three Handlers are built in field initializers, so their callbacks run on the looper of the
 * thread that created the fragment.
 */
package com.selnodor.rc.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.BannerInfo;
import com.selnodor.rc.UI.IndicatorLocation;
import com.selnodor.rc.UI.LoopStyle;
import com.selnodor.rc.UI.LoopViewPagerLayout;
import com.selnodor.rc.UI.OnBannerItemClickListener;
import com.selnodor.rc.UI.OnPicassoImageViewLoader;
import com.selnodor.rc.activity.ChatActivity;
import com.selnodor.rc.activity.FactorPosActivity;
import com.selnodor.rc.activity.JobDetailsActivity;
import com.selnodor.rc.activity.JobFairActivity;
import com.selnodor.rc.activity.PositionActivity;
import com.selnodor.rc.activity.Recruitment;
import com.selnodor.rc.activity.ResumeActivity;
import com.selnodor.rc.activity.SimWebActivity;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.Carousel;
import com.selnodor.rc.beans.Category;
import com.selnodor.rc.beans.Recruit;
import com.selnodor.rc.beans.Job;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.design.MultiGridView;
import com.selnodor.rc.design.MultiListView;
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
 * The layout named in ContentView is inflated by xUtils in onCreateView, and implementing
 * OnBannerItemClickListener lets onViewCreated register this fragment as the banner's tap handler.
 */
@ContentView(R.layout.fg_start)
public class StartFragment extends MyBaseFragment implements OnBannerItemClickListener {
    @ViewInject(R.id.mLoopViewPagerLayout)
    private LoopViewPagerLayout mLoopViewPagerLayout;//设置轮播
    ArrayList<BannerInfo> bannerInfos;//获取轮播消息列表

    @ViewInject(R.id.tv_mingqizhaopin)
    private TextView tv_mingqizhaopin;
    @ViewInject(R.id.iv_zhoumosx)
    private ImageView iv_zhoumosx;
    @ViewInject(R.id.iv_baochizhu)
    private ImageView iv_baochizhu;
    @ViewInject(R.id.tv_fujinzhiwei)
    private TextView tv_fujinzhiwei;
    @ViewInject(R.id.tv_zxzw)
    private TextView tv_zxzw;
    @ViewInject(R.id.tv_mqzp)
    private TextView tv_mqzp;
    @ViewInject(R.id.tv_zhaopinhui)
    private TextView tv_zhaopinhui;
    @ViewInject(R.id.tv_zhaorencai)
    private TextView tv_zhaorencai;
    @ViewInject(R.id.tv_zhaogongzuo)
    private TextView tv_zhaogongzuo;
    @ViewInject(R.id.tv_buleback)
    private TextView tv_buleback;
    @ViewInject(R.id.et_key)
    private EditText et_key;
    //最新职位列表
    @ViewInject(R.id.ls_new_job)
    private MultiListView ls_new_job;
    /**
     * Adapter and fragment share the same mjob list object, so handlers change mjob and then call
     * notifyDataSetChanged to redraw.
     */
    private TqAdapter<Job> tqAdapter;
    private List<Job> mjob;

    @ViewInject(R.id.grid_photo)
    private MultiGridView grid_photo;
    /**
     * Backed by the mGridPhoto list object in the same way, refreshed by handler and handler4.
     */
    private TqAdapter<Recruit> tqAdapter2;
    private List<Recruit> mGridPhoto;

    /**
     * Read only once in initView, so a login or logout after the view is built is not seen by the
     * chat button until the view is created again.
     */
    private LUser mLUser;  //本地会员信息

    /**
     * Null until the index reply arrives; getEvent checks its size before reading entries 0 and 1.
     */
    private List<Category> mCategory;//分类

    private DBHelper dbHelper;
    private String BaseUrl = null;

    /**
     * Last page requested for companies (nowPage) and jobs (nowPage2); both start at 1 because the
     * index reply supplies the first batch.
     */
    private int nowPage = 1;
    private int nowPage2 = 1;

    /**
     * Copied from the server's isfull flag in each reply; when true, the next page click starts
     * again from page 1 rather than moving forward.
     */
    private Boolean compnay_isfull = false;
    private Boolean jobs_isfull = false;

    /**
     * Changed only by the popup buttons in initDialog and read by the search box's editor action.
     */
    private int searchType = 1;//搜索类型 1 职位  2 人才  3 企业

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // xUtils inflates the layout, fills every ViewInject field and wires the Event method, so
        // the fields are non-null only after this returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoopViewPagerLayout.setLoop_ms(2000);    //轮播间隔时间
        mLoopViewPagerLayout.setLoop_duration(1000); //轮播切换动画时间
        mLoopViewPagerLayout.setLoop_style(LoopStyle.Empty);//样式
        mLoopViewPagerLayout.setIndicatorLocation(IndicatorLocation.Center);//设置指示器的位置
        mLoopViewPagerLayout.setNormalBackground(R.drawable.normal_background);//默认非选择器样式
        mLoopViewPagerLayout.setSelectedBackground(R.drawable.selected_background);//默认选择器样式
        // 初始化
        mLoopViewPagerLayout.initializeData(getActivity());
        mLoopViewPagerLayout.setOnLoadImageViewListener(new OnPicassoImageViewLoader());
        mLoopViewPagerLayout.setOnBannerItemClickListener(this);

        // Must be set before initView, since the index request, both paging requests and nothing
        // else build their URLs by appending a path to this prefix.
        BaseUrl = "https://www.talent-portal.example/";
        initView();
    }


    public void initView() {
        //解决Listview嵌套滚动冲突
        ls_new_job.setFocusable(false);
        grid_photo.setFocusable(false);

        dbHelper = DBHelper.getInstance();

        // The stored member record is fetched here for later login checks on the chat button; the
        // index request that follows is answered through handler.
        mLUser = dbHelper.getLuser();
        NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=index&a=index");
        HttpUtil.HttpsPostX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

        //招聘职位
        mjob = new ArrayList<>();
        // The raw ArrayList cast lets the List field be passed to the adapter's constructor while
        // keeping a single shared list instance.
        tqAdapter = new TqAdapter<Job>((ArrayList) mjob, R.layout.item_new_job) {
            @Override
            public void bindView(ViewHolder holder, final Job obj) {
                holder.setText(R.id.job_name, obj.getJobs_name());
                holder.setText(R.id.job_cont, obj.getDistrict_cn() + " | " + obj.getEducation_cn() + " | " + obj.getExperience_cn());
                holder.setText(R.id.company, obj.getCompanyname());
                holder.setText(R.id.pay, obj.getWage_cn());
                //点击聊天事件..
                holder.setOnClickListener(R.id.communicate, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Chat is refused when nobody is stored or the stored utype equals the
                        // enterprise type; utype is parsed with Integer.parseInt, so it has to
                        // hold a decimal number.
                        if (mLUser == null || Integer.parseInt(mLUser.getUtype()) == ConfigUtil.enterpriseUsers) {
                            ConfigUtil.showToast(getActivity(), "请登录个人会员");
                        } else {
                            // Session tokens come from the application object, and the job's uid
                            // and company name are passed on so ChatActivity knows which company
                            // to talk to.
                            MyApp xApp = (MyApp) getActivity().getApplicationContext();
                            Intent contentPage = new Intent(getActivity(), ChatActivity.class);
                            contentPage.putExtra("token", xApp.getToken());
                            contentPage.putExtra("access_token", xApp.getAccess_token());
                            contentPage.putExtra("fromJob", true);
                            contentPage.putExtra("uid", obj.getUid());
                            contentPage.putExtra("nickname", obj.getCompanyname());
                            startActivity(contentPage);
                        }

                    }
                });
            }
        };
        ls_new_job.setAdapter(tqAdapter);
        // The details screen receives a path ending in "id=" and the job id as separate extras,
        // with it_type marking the entry as a job.
        ls_new_job.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Job dJob = (Job) parent.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
                intent.putExtra("second_url", "index.php?m=appapi&c=jobs&a=job_show&id=");
                intent.putExtra("id", dJob.getId());
                intent.putExtra("it_type", "job");
                startActivity(intent);
            }
        });

        //推荐企业
        mGridPhoto = new ArrayList<>();
        tqAdapter2 = new TqAdapter<Recruit>((ArrayList) mGridPhoto, R.layout.item_grid_photo) {

            @Override
            public void bindView(ViewHolder holder, Recruit obj) {
                // Each cell shows the company logo loaded from its URL, its name and its job
                // count.
                holder.setImageUrl(R.id.iv_icon, obj.getLogo());
                holder.setText(R.id.tv_company_name, obj.getCompanyname());
                holder.setText(R.id.tv_num, obj.getJobs_num());
            }
        };
        grid_photo.setAdapter(tqAdapter2);
        // Opens the same JobDetailsActivity as the job list, but with the company path and it_type
        // "company".
        grid_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Recruit gridPhoto = (Recruit) parent.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
                intent.putExtra("second_url", "index.php?m=appapi&c=jobs&a=com_show&id=");
                intent.putExtra("id", gridPhoto.getId());
                intent.putExtra("it_type", "company");
                startActivity(intent);
            }
        });


        // Fires only for the IME search action; any other action falls through and returns false.
        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The key is trimmed but not checked for emptiness, so an empty search still
                    // opens the target screen.
                    String key = et_key.getText().toString().trim();
                    Intent intent;
                    // Type 1 opens PositionActivity, 2 opens ResumeActivity and 3 opens
                    // Recruitment, each with its own boolean extra naming this fragment as the
                    // caller; any other value opens nothing.
                    switch (searchType) {
                        case 1:
                            intent = new Intent(getActivity(), PositionActivity.class);
                            intent.putExtra("fromStartFragment", true);
                            intent.putExtra("key", key);
                            startActivity(intent);
                            break;
                        case 2:
                            intent = new Intent(getActivity(), ResumeActivity.class);
                            intent.putExtra("fromStartFragment2", true);
                            intent.putExtra("key", key);
                            startActivity(intent);
                            break;
                        case 3:
                            intent = new Intent(getActivity(), Recruitment.class);
                            intent.putExtra("fromStartFragment3", true);
                            intent.putExtra("key", key);
                            startActivity(intent);
                            break;
                    }

                }
                // Returning false leaves the action unconsumed, so the default handling of the
                // editor action still runs after the activity is started.
                return false;
            }
        });

        // The hint is removed while the box has focus and put back when focus is lost.
        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {     //得到焦点

                    ((TextView) v).setHint("");

                } else {           //失去焦点

                    ((TextView) v).setHint("请输入关键字");

                }
            }
        });
    }


    /**
     * xUtils routes clicks on all ten listed views to this one method, which switches on the view
     * id.
     */
    @Event({R.id.iv_zhoumosx, R.id.iv_baochizhu, R.id.tv_fujinzhiwei, R.id.tv_zhaogongzuo,
            R.id.tv_mingqizhaopin, R.id.tv_zxzw, R.id.tv_mqzp, R.id.tv_zhaorencai, R.id.tv_zhaopinhui,
            R.id.tv_buleback
    })
    private void getEvent(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_zhoumosx:
                // The first category id goes to FactorPosActivity as a jobtag filter; before the
                // index reply arrives, or if the category array is empty, the click does nothing.
                if (mCategory != null && mCategory.size() > 0) {
                    intent = new Intent(getActivity(), FactorPosActivity.class);
                    intent.putExtra("type", "jobtag");
                    intent.putExtra("num", mCategory.get(0).getId());
                    startActivity(intent);
                }
                break;
            case R.id.iv_baochizhu:
                // Needs at least two categories because it reads entry 1.
                if (mCategory != null && mCategory.size() > 1) {
                    intent = new Intent(getActivity(), FactorPosActivity.class);
                    intent.putExtra("type", "jobtag");
                    intent.putExtra("num", mCategory.get(1).getId());
                    startActivity(intent);
                }
                break;
            case R.id.tv_fujinzhiwei:
                intent = new Intent(getActivity(), FactorPosActivity.class);
                intent.putExtra("type", "range");
                // Passed as the string "10", not as an int, together with type "range".
                intent.putExtra("num", "10");
                startActivity(intent);
                break;
            case R.id.tv_mingqizhaopin:
                startActivity(new Intent(getActivity(), Recruitment.class));
                break;
            case R.id.tv_zhaogongzuo:
                startActivity(new Intent(getActivity(), PositionActivity.class));
                break;
            case R.id.tv_zhaopinhui:
                startActivity(new Intent(getActivity(), JobFairActivity.class));
                break;
            case R.id.tv_zhaorencai:
                startActivity(new Intent(getActivity(), ResumeActivity.class));
                break;
            case R.id.tv_zxzw:

                // Example: after the index load nowPage2 is 1, so the first click asks for page 2
                // with 5 jobs; if that reply sets jobs_isfull, the next click asks for page 1
                // again, so the list cycles through the pages.
                if (jobs_isfull) {
                    nowPage2 = 1;
                } else {
                    nowPage2 = nowPage2 + 1;
                }
                NetParams params6 = new NetParams(BaseUrl + "index.php?m=appapi&c=jobs&a=jobs_list");
                params6.addParameter("page", nowPage2);
                params6.addParameter("num", 5);
                HttpUtil.TqGetX(handler5, params6, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case R.id.tv_mqzp:
                if (compnay_isfull) {
                    nowPage = 1;
                } else {
                    nowPage = nowPage + 1;
                }
                // Same paging rule as the jobs label, with 6 companies per page and the reply
                // handled by handler4.
                NetParams params5 = new NetParams(BaseUrl + "index.php?m=appapi&c=jobs&a=company_jobs_index");
                params5.addParameter("page", nowPage);
                params5.addParameter("num", 6);
                HttpUtil.TqGetX(handler4, params5, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case R.id.tv_buleback:
                // Shows the search-type popup as a drop-down under the label itself.
                initDialog(tv_buleback, getActivity());
                break;
            default:
                break;
        }

    }

    @Override
    public void onBannerClick(int position, ArrayList<BannerInfo> bannerInfo) {
        // Banners whose title is empty do nothing when tapped; otherwise the title is used as the
        // web address for SimWebActivity.
        if (TextUtils.isEmpty(bannerInfo.get(position).title)) return;
        Intent contentPage = new Intent(getActivity(), SimWebActivity.class);
        // Encoded ampersands are turned back into plain ones so the URL's query parameters
        // separate correctly.
        contentPage.putExtra("weburl", bannerInfo.get(position).title.replaceAll("&amp;", "&"));
        startActivity(contentPage);
    }

    @Override
    public void onStart() {
        // Banner rotation runs only between onStart and onStop, so it pauses while the fragment is
        // not visible.
        mLoopViewPagerLayout.startLoop();
        super.onStart();
    }

    @Override
    public void onStop() {
        mLoopViewPagerLayout.stopLoop();
        super.onStop();
    }

    /**
     * Handles the index reply: a success message carries the JSON text in msg.obj, a fail code is
     * only logged, and any other code shows a toast.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    String json_data = msg.obj.toString();

                    // Only status 1 is treated as valid data; any other status leaves the screen
                    // unchanged.
                    int retcode = JSON.parseObject(json_data).getIntValue("status");
                    if (retcode == 1) {

                        JSONObject jsons = JSON.parseObject(msg.obj.toString()).getJSONObject("data"); //data
                        JSONArray bannerJarray = jsons.getJSONArray("ad");
                        JSONArray catePoxArray = jsons.getJSONArray("category");
                        // Stored in a field for later use by the two category images in getEvent.
                        mCategory = JSONObject.parseArray(catePoxArray.toJSONString(), Category.class);
                        JSONObject jsons2 = jsons.getJSONObject("company");
                        JSONObject jsons3 = jsons.getJSONObject("jobs");

                        // Each carousel entry becomes one BannerInfo built from its content and
                        // url; the list is rebuilt and handed to the banner in full.
                        List<Carousel> carousels = JSONObject.parseArray(bannerJarray.toJSONString(), Carousel.class);
                        bannerInfos = new ArrayList<BannerInfo>();
                        for (int i = 0; i < carousels.size(); i++) {
                            LogUtils.LOGI("sim-url", carousels.get(i).getUrl());
                            bannerInfos.add(new BannerInfo(carousels.get(i).getContent(), carousels.get(i).getUrl()));
                        }
                        mLoopViewPagerLayout.setLoopData(bannerInfos);                                      //轮播数据

                        String company = jsons2.getJSONArray("list").toJSONString();                       //推荐企业
                        // The company object holds both the list and its isfull flag, which drives
                        // the next tv_mqzp click.
                        compnay_isfull = jsons2.getBooleanValue("isfull");
                        List<Recruit> companys = JSONObject.parseArray(company, Recruit.class);
                        // Appended rather than replaced because mGridPhoto is new and empty after
                        // initView; the paging handlers clear it before adding.
                        mGridPhoto.addAll(companys);
                        tqAdapter2.notifyDataSetChanged();

                        String job = jsons3.getJSONArray("list").toJSONString();                       //招聘信息列表
                        // Same layout for jobs: list plus isfull, the flag driving the next
                        // tv_zxzw click.
                        jobs_isfull = jsons3.getBooleanValue("isfull");
                        List<Job> jobs = JSONObject.parseArray(job, Job.class);
                        mjob.addAll(jobs);
                        LogUtils.LOGD("handler-djob", jobs.toString());
                        tqAdapter.notifyDataSetChanged();


                    }
                    break;
                case ConfigUtil.failCode:
                    LogUtils.LOGI("fail", "错误");
                    break;
                default:
                    ConfigUtil.showToast(x.app(), "网络忙");
                    break;
            }
            return false;
        }
    });
    /**
     * Handles a company page: only the success code is acted on, and other codes return without
     * any message or change.
     */
    private Handler handler4 = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:                                                                               //返回数据
                    String json_data = msg.obj.toString();
                    int retcode = JSON.parseObject(json_data).getIntValue("status");
                    if (retcode == 1) {
                        String job = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("company").toJSONString();
                        // Reads isfull from the data object here, whereas the index reply keeps it
                        // inside the company object.
                        compnay_isfull = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");  //是否到达尽头
                        List<Recruit> jobs = JSONObject.parseArray(job, Recruit.class);
                        // Clearing first makes the grid show only the requested page, e.g. six
                        // companies of page 3, instead of a growing list.
                        mGridPhoto.clear();
                        mGridPhoto.addAll(jobs);
                        LogUtils.LOGD("handler4-mGridPhoto", jobs.toString());
                        tqAdapter2.notifyDataSetChanged();
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Handles a job page the same way, reading the data.jobs array and data.isfull, and replacing
     * the job list.
     */
    private Handler handler5 = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:                                                                               //返回数据
                    String json_data = msg.obj.toString();
                    int retcode = JSON.parseObject(json_data).getIntValue("status");
                    if (retcode == 1) {
                        String job = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("jobs").toJSONString();
                        jobs_isfull = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");  //是否到达尽头
                        List<Job> jobs = JSONObject.parseArray(job, Job.class);
                        mjob.clear();
                        mjob.addAll(jobs);
                        LogUtils.LOGD("handler5-djob", jobs.toString());
                        tqAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            return false;
        }
    });


    /**
     * Each call inflates a new popup with three buttons; choosing one copies its text onto
     * tv_buleback, sets searchType to 1, 2 or 3, and closes the popup.
     */
    public void initDialog(View v, final Context context) {
        //得到view
        View view = LayoutInflater.from(context).inflate(R.layout.pup_box_three, null,
                false);
        final TextView btn_find_job = view.findViewById(R.id.btn_find_job);
        final TextView btn_find_person = view.findViewById(R.id.btn_find_person);
        final TextView btn_find_company = view.findViewById(R.id.btn_find_company);
        //设置
        final PopupWindow popWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置动画
        popWindow.setAnimationStyle(R.anim.anim_pop);
        // The interceptor returns false, so touches are never consumed here and reach the popup's
        // normal handling.
        popWindow.setTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A fully transparent background is set so the popup has a background drawable, which the
        // framework uses to close it on outside touches and the back key.
        popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //设置位置
        popWindow.showAsDropDown(v, 0, 0);
        btn_find_job.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_buleback.setText(btn_find_job.getText().toString());
                // Job search is 1; the other two buttons set 2 for people and 3 for companies,
                // matching the switch in the editor action.
                searchType = 1;
                popWindow.dismiss();
            }
        });
        btn_find_person.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_buleback.setText(btn_find_person.getText().toString());
                searchType = 2;
                popWindow.dismiss();

            }
        });
        btn_find_company.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_buleback.setText(btn_find_company.getText().toString());
                searchType = 3;
                popWindow.dismiss();
            }
        });
    }

}
