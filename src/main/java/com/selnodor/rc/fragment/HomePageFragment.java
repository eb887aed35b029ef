/*
 * Builds the app's home screen: a looping image banner, a scrolling notice ticker, a row of seven
 * navigation labels, a company logo grid, a job list and a keyword search box. onViewCreated
 * configures the banner and sets BaseUrl, then calls initView, which reads the logged-in user from
 * DBHelper to set identity, sends four GET requests and wires up the adapters and listeners. Each
 * request reports to its own Handler: handler fills the banner, ticker, labels, grid and list;
 * handler2 sets the site name; handler3 collects sub-sites; handler4 stores the static skipnav
 * flag. Click handlers branch on identity, where 0 sends the user to login, and on skipnav.
 * changeToast sends an account-type switch whose reply goes to handler5, which rewrites the stored
 * user and cookies and restarts at MainActivity.
 */
package com.selnodor.rc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.R;
import com.selnodor.rc.UI.BannerInfo;
import com.selnodor.rc.UI.IndicatorLocation;
import com.selnodor.rc.UI.LoopStyle;
import com.selnodor.rc.UI.LoopViewPagerLayout;
import com.selnodor.rc.UI.OnBannerItemClickListener;
import com.selnodor.rc.UI.OnPicassoImageViewLoader;
import com.selnodor.rc.activity.CompanyRecActivity;
import com.selnodor.rc.activity.CookieWebActivity;
import com.selnodor.rc.activity.EnterpriseEditorActivity;
import com.selnodor.rc.activity.FactorPosActivity;
import com.selnodor.rc.activity.IssueActivity;
import com.selnodor.rc.activity.JobDetailsActivity;
import com.selnodor.rc.activity.JobFairActivity;
import com.selnodor.rc.activity.LoginActivity;
import com.selnodor.rc.activity.PositionActivity;
import com.selnodor.rc.activity.RecommendActivity;
import com.selnodor.rc.activity.Recruitment;
import com.selnodor.rc.activity.ResumeActivity;
import com.selnodor.rc.activity.SimWebActivity;
import com.selnodor.rc.activity.TestWebActivity;
import com.selnodor.rc.activity.UmengPrivacyPolicyActivity;
import com.selnodor.rc.adapter.NoticeAdapater;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.BannerNotice;
import com.selnodor.rc.beans.Carousel;
import com.selnodor.rc.beans.Recruit;
import com.selnodor.rc.beans.Job;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.beans.WebSite;
import com.selnodor.rc.design.FlowLayout;
import com.selnodor.rc.design.MultiGridView;
import com.selnodor.rc.design.MultiListView;
import com.selnodor.rc.listener.TianqiJump;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.DisplayUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.NoticeDialogger;
import com.selnodor.rc.utils.PupRebuild;
import com.selnodor.rc.utils.SPUtils;
import com.selnodor.rc.utils.UsualDialogger;
import com.taobao.library.VerticalBannerView;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_home_page)
public class HomePageFragment extends MyBaseFragment implements OnBannerItemClickListener, TianqiJump {
    /**
     * Stays null until onViewCreated assigns it. Every request URL and web-page link in this class
     * is built by concatenating onto it, so initView, changeToast and toastNotice must only run
     * after that assignment, or their URLs would begin with "null".
     */
    private String BaseUrl = null;//接口baseurl
    /**
     * Written by handler4 from the top_navigation reply and read in getEvent to pick a destination
     * (0, 1 or any other value). It is static, so it outlives this fragment instance, and it holds
     * 0 until the reply arrives, so an early tap takes the 0 branches.
     */
    public static int skipnav; //用于判断是否按钮跳转
    private String queryUrl;
    /**
     * Chooses the search target in the editor listener: 1 opens PositionActivity, 2 opens
     * ResumeActivity, 3 opens Recruitment. initView only ever sets 1 or 2.
     */
    private int searchType = 1;
    /**
     * The 500 defaults are replaced in initView by 80% of the screen width and 60% of the screen
     * height, and the results size the sub-site popup.
     */
    private int popWidth = 500;
    /**
     * Holds the full screen width so setTestWidth can split it.
     */
    private int resetWidth = 500;
    private int popHeight = 500;
    /**
     * 0 means no stored user. Otherwise it holds the stored user's utype, compared against
     * ConfigUtil.enterpriseUsers and ConfigUtil.personalUsers.
     */
    private int identity = 0;
    private UsualDialogger dialog2 = null;
    private NoticeDialogger dialog3 = null;
    private boolean firstCilcked = false;
    /**
     * The prompt shown by changeToast. initView picks one of two texts from identity, each
     * offering to switch to the other account type.
     */
    private String noticeTips = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout named in @ContentView, fills every @ViewInject field and binds the
        // @Event method. All view fields stay null until this returns, so nothing may touch them
        // earlier.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
//        轮播切换
        mLoopViewPagerLayout.setLoop_ms(2000);
        //设置切换动画时间
        mLoopViewPagerLayout.setLoop_duration(1000);
        //设置切换动画效果
        mLoopViewPagerLayout.setLoop_style(LoopStyle.Empty);
        //初始化指示器枚举类
        mLoopViewPagerLayout.setIndicatorLocation(IndicatorLocation.Center);
        //设置指示器颜色
        mLoopViewPagerLayout.setNormalBackground(R.drawable.normal_background);
        mLoopViewPagerLayout.setSelectedBackground(R.drawable.selected_background);
        //设置默认的图片地址
        mLoopViewPagerLayout.initializeData(getActivity());
        //        加载图需要自定义
        mLoopViewPagerLayout.setOnLoadImageViewListener(new OnPicassoImageViewLoader());
        //banner的点击
        mLoopViewPagerLayout.setOnBannerItemClickListener(this);
        // Assigned before initView because initView builds its request URLs from it.
        BaseUrl = "https://www.recruit-portal.example/";
        initView();
    }

    @ViewInject(R.id.et_key)
    private EditText et_key;
    @ViewInject(R.id.mLoopViewPagerLayout)
    private LoopViewPagerLayout mLoopViewPagerLayout;

    //    跑马灯
    @ViewInject(R.id.base_banner)
    private VerticalBannerView baseBanner;

    /**
     * Rebuilt from scratch on each successful home reply and handed to the banner. onBannerClick
     * receives the banner's data list back.
     */
    ArrayList<BannerInfo> bannerInfos;

    @ViewInject(R.id.tv_zhaogongzuo)
    private TextView tv_zhaogongzuo;
    @ViewInject(R.id.tv_zhaorencai)
    private TextView tv_zhaorencai;
    @ViewInject(R.id.tv_mingqizhaopin)
    private TextView tv_mingqizhaopin;
    @ViewInject(R.id.tv_fujinzhiwei)
    private TextView tv_fujinzhiwei;
    @ViewInject(R.id.tv_node)
    private TextView tv_node;
    @ViewInject(R.id.tv_dontkonw)
    private TextView tv_dontkonw;
    @ViewInject(R.id.tv_zhaopinhui)
    private TextView tv_zhaopinhui;

    @ViewInject(R.id.tv_siteweb)
    private TextView tv_siteweb;
    @ViewInject(R.id.tv_webname)
    private TextView tv_webname;
    @ViewInject(R.id.ls_new_job)
    private MultiListView ls_new_job;
    @ViewInject(R.id.grid_photo)
    private MultiGridView grid_photo;

    /**
     * tqAdapter wraps mjob and tqAdapter2 wraps mGridPhoto. The handlers change these same list
     * objects in place and then notify, so the fields must not be pointed at new lists once the
     * adapters exist.
     */
    private TqAdapter<Job> tqAdapter;
    private List<Job> mjob;
    private TqAdapter<Recruit> tqAdapter2;
    private List<Recruit> mGridPhoto;
    /**
     * Filled by handler3 and passed to the sub-site popup when tv_siteweb is tapped.
     */
    private List<WebSite> mWebSite;

    private DBHelper dbHelper;
    /**
     * Stored login cookies as TUser records. The name and role fields become "name=role" Cookie
     * headers on requests that need a session.
     */
    private List<TUser> appCookies;

    public void initView() {
        // The site name from preferences is shown only when the key exists. Otherwise the layout's
        // own text remains.
        if (SPUtils.contains(getActivity(), "s_sitename")) {
            tv_siteweb.setText((String) SPUtils.get(x.app(), "s_sitename", ""));
        }
        //        获取当前手机屏幕信息
        int width = DisplayUtil.getScreenRelatedInformation(getActivity());
        int height = DisplayUtil.getScreenHeight(getActivity());
        // For example, a 1080 x 1920 screen gives popWidth 864 and popHeight 1152. The casts
        // truncate toward zero.
        popWidth = (int) (width * 0.8);
        popHeight = (int) (height * 0.6);
        resetWidth = width;
        // Must come after resetWidth is set. With the default 500, every label would get 100 px
        // instead of one fifth of the screen.
        setTestWidth();
        // Both nested lists give up focus, so they do not take it when the page is shown.
        ls_new_job.setFocusable(false);
        grid_photo.setFocusable(false);
        dbHelper = DBHelper.getInstance();//-DB
        if (dbHelper.getLuser() != null) {
            // utype must be a numeric string. Integer.parseInt throws on anything else, and
            // nothing here catches it.
            identity = Integer.parseInt(dbHelper.getLuser().getUtype());
        }
//        获取登入信息
        appCookies = dbHelper.getAppCookies();//-DB
        // Enterprise users search résumés (searchType 2). Everyone else searches jobs (searchType
        // 1), including logged-out users with identity 0.
        if (identity == ConfigUtil.enterpriseUsers) {
            searchType = 2;
            noticeTips = "您当前为“企业账号”，本次操作需要为“个人账号”，是否切换个人账号";
        } else {
            searchType = 1;
            noticeTips = "您当前为“个人账号”，本次操作需要为“企业账号”，是否切换企业账号";
        }
        // Each request reports to a different Handler, so their replies are processed
        // independently. Nothing here orders them against each other.
        queryUrl = BaseUrl + "index.php?m=appapi&c=index&a=index";
//        进去首页
        NetParams netParams = new NetParams(queryUrl);
        HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
//        获取网站名字
        NetParams netHandler2 = new NetParams(BaseUrl + "index.php?m=Appapi&c=index&a=website_name");
        HttpUtil.TqGetX(handler2, netHandler2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
//        获取分站内容
        NetParams netHandler3 = new NetParams(BaseUrl + "index.php?m=Appapi&c=index&a=subsite_tpl");
        HttpUtil.TqGetX(handler3, netHandler3, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
//        获取跳转参数
        NetParams netParams1 = new NetParams(BaseUrl + "index.php?m=Appapi&c=index&a=top_navigation");
        // Only the navigation request and the account switch carry the stored cookies. Each stored
        // pair is added as its own Cookie header.
        if (appCookies != null && !appCookies.isEmpty()) {
            for (TUser tUser : appCookies) {
                netParams1.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
            }
        }
        HttpUtil.TqGetX(handler4, netParams1, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        // The lists are created after the requests are sent, but the handlers fill them. They must
        // exist before any reply message is processed.
        mjob = new ArrayList<>();
        mWebSite = new ArrayList<>();
        // The casts hold because these lists were just created as ArrayList instances.
        tqAdapter = new TqAdapter<Job>((ArrayList<Job>) mjob, R.layout.item_nochat_job) {
            @Override
            public void bindView(ViewHolder holder, Job obj) {
                holder.setText(R.id.tv_nochat_title, obj.getJobs_name());
                // Joins district, education and experience into one line with " | " separators,
                // for example "A | B | C".
                holder.setText(R.id.tv_nochat_comname, obj.getDistrict_cn() + " | " + obj.getEducation_cn() + " | " + obj.getExperience_cn());
                holder.setText(R.id.tv_company_name, obj.getCompanyname());
                holder.setText(R.id.tv_nochat_wage, obj.getWage_cn());
                try {
                    // refreshtime must parse as a long. If it does not, the error is logged and
                    // the time view is not set for this row.
                    holder.setText(R.id.tv_nochat_time, ConfigUtil.stringToTime(Long.parseLong(obj.getRefreshtime()), 1));
                } catch (Exception e) {
                    Log.e("liurui", "error:" + obj.getRefreshtime());
                    Log.e("liurui", "error:Long.parseLong(obj.getRefreshtime())出错");
                    Log.e("liurui", "error:" + e);
                }
                // Only com_report == 1 shows the local-company badge. Every other value hides it.
                if (obj.getCom_report() == 1) {
                    holder.setVisibility(R.id.iv_company_local, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.iv_company_local, View.GONE);
                }
                // A null audit hides the icon before parseInt is reached. "1" shows it, and any
                // other number hides it.
                if (obj.getCompany_audit() == null || Integer.parseInt(obj.getCompany_audit()) != 1) {
                    holder.setVisibility(R.id.iv_company_auth, View.GONE);
                } else {
                    //认证企业
                    holder.setVisibility(R.id.iv_company_auth, View.VISIBLE);
                }
                // The order icon appears only when setmeal_id is above 1. For example, "3" shows
                // it, while "1" or null hides it.
                if (obj.getSetmeal_id() == null || Integer.parseInt(obj.getSetmeal_id()) <= 1) {
                    holder.setVisibility(R.id.iv_company_order, View.GONE);
                } else {
                    holder.setVisibility(R.id.iv_company_order, View.VISIBLE);
                }
                FlowLayout flowLayout = holder.getView(R.id.flow_layout);
                if (obj.getTag_cn() != null && obj.getTag_cn().size() > 0) {
                    flowLayout.setVisibility(View.VISIBLE);
                    // Clears tags left by whatever job this row showed before, so they do not pile
                    // up when the row is bound again.
                    flowLayout.removeAllViews();
                    for (int i = 0; i < obj.getTag_cn().size(); i++) {
                        TextView tv = new TextView(getActivity());
                        tv.setText(obj.getTag_cn().get(i));
                        // The colours are ARGB ints with full alpha: blue text on a pale blue
                        // background.
                        tv.setTextColor(0xff1787fb);
                        tv.setPadding(20, 6, 20, 6);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(14);
                        tv.setBackgroundColor(0xffecf5ff);
                        flowLayout.addView(tv);
                    }
                } else {
                    flowLayout.setVisibility(View.GONE);
                }
            }
        };
        ls_new_job.setAdapter(tqAdapter);
        ls_new_job.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logged-out users are sent to login instead of to the job details.
                if (identity == 0) {
//                    未登入
                    skipToLogin();

                } else {
//                    已登入
                    Job obj = (Job) parent.getItemAtPosition(position);
                    //列表跳转
                    Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
                    // The base path and the id are passed separately. it_type tells
                    // JobDetailsActivity which of this class's three callers opened it: "job",
                    // "company" or "notice".
                    intent.putExtra("second_url", "index.php?m=appapi&c=jobs&a=job_show&id=");
                    intent.putExtra("id", obj.getId());
                    intent.putExtra("it_type", "job");
                    startActivity(intent);
                }

            }
        });

        mGridPhoto = new ArrayList<>();
        tqAdapter2 = new TqAdapter<Recruit>((ArrayList<Recruit>) mGridPhoto, R.layout.item_grid_photo) {
            @Override
            public void bindView(ViewHolder holder, Recruit obj) {
                holder.setImageUrl(R.id.iv_icon, obj.getLogo());
                holder.setText(R.id.tv_company_name, obj.getCompanyname());
                holder.setText(R.id.tv_num, obj.getJobs_num());
            }
        };
        grid_photo.setAdapter(tqAdapter2);
        grid_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
//                logo
                if (identity == 0) {
//                    未登入
                    skipToLogin();
                } else {
//                    已登入
                    Recruit obj = (Recruit) parent.getItemAtPosition(position);
                    //列表跳转
                    Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
                    // The same details screen as a job row, but with the company path and it_type
                    // "company".
                    intent.putExtra("second_url", "index.php?m=appapi&c=jobs&a=com_show&id=");
                    intent.putExtra("id", obj.getId());
                    intent.putExtra("it_type", "company");
                    startActivity(intent);
                }

            }
        });

        /**
         * 设置搜索框的监听事件
         * 设置 5种状态
         * imeOptions="actionNone"  编辑框右方无其他功能键
         * imeOptions="actionGo"  编辑框右侧的功能键显示为 前往
         * imeOptions="actionNext" 编辑框右侧的功能键显示为 下一项
         * imeOptions="actionSearch" 编辑框右侧的功能键显示为 搜索   括号内的数字为3
         * imeOptions="actionSend" 编辑框右侧的功能键显示为 发送
         */

        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (identity == 0) {
//                    未登入
                    skipToLogin();
                } else {
//                    已登入
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // The keyword is trimmed and may be empty. It is still passed on as the
                        // "key" extra.
                        String edt_key = et_key.getText().toString().trim();
                        // Each branch sets a different boolean extra name so the target activity
                        // can tell it was opened from this search box.
                        switch (searchType) {
                            case 1:
                                Intent intent = new Intent(getActivity(), PositionActivity.class);
                                intent.putExtra("fromStartFragment", true);
                                intent.putExtra("key", edt_key);
                                startActivity(intent);
                                break;
                            case 2:
                                Intent intent2 = new Intent(getActivity(), ResumeActivity.class);
                                intent2.putExtra("fromStartFragment2", true);
                                intent2.putExtra("key", edt_key);
                                startActivity(intent2);
                                break;
                            case 3:
                                Intent intent3 = new Intent(getActivity(), Recruitment.class);
                                intent3.putExtra("fromStartFragment3", true);
                                intent3.putExtra("key", edt_key);
                                startActivity(intent3);
                        }
                    }
                }

                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after this listener.
                return false;
            }
        });
        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared while the box has focus and restored when focus leaves.
                if (!hasFocus) {
                    ((TextView) v).setHint("请输入关键字");
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });
    }

    /**
     * Handles the main home reply. Only a success message with status 1 changes the screen; a
     * missing status reads as 0 and is ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status == 1) {
                        //                            获取数据
                        JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        LogUtils.LOGI("handler-data", data.toString());
                        String subsite_opens = data.getString("subsite_open");
                        // Only subsite_open "1" shows the site selector. A missing key or any
                        // other number hides it, and a non-numeric value makes parseInt throw.
                        if (subsite_opens != null) {
                            int subsite_open = Integer.parseInt(subsite_opens);
                            if (subsite_open == 1) {
                                tv_siteweb.setVisibility(View.VISIBLE);
                            } else {
                                tv_siteweb.setVisibility(View.GONE);
                            }
                        } else {
                            tv_siteweb.setVisibility(View.GONE);
                        }
                        //                            获取幻灯片信息
                        JSONArray ad = data.getJSONArray("ad");
                        //                            公告
                        JSONArray notice = data.getJSONArray("notice");
                        //                            上部导航
                        JSONArray top_navigation = data.getJSONArray("top_navigation");
                        List<BannerNotice> banNotice = null;
                        // The notice array is optional. The ticker is set up only when it is
                        // present.
                        if (notice != null) {
                            banNotice = JSONObject.parseArray(notice.toJSONString(), BannerNotice.class);
                            getBanner(banNotice);
                        }
                        // Labels are assigned by position, with entries 0 to 6 mapped to the seven
                        // navigation TextViews. Entries beyond the seventh are ignored, and with
                        // fewer entries the remaining labels keep their current text.
                        if (top_navigation != null && top_navigation.size() > 0) {
                            for (int y = 0; y < top_navigation.size(); y++) {
                                JSONObject jsonObject = (JSONObject) top_navigation.get(y);
                                String show_name = jsonObject.getString("show_name");
                                switch (y) {
                                    case 0:
                                        tv_zhaogongzuo.setText(show_name);
                                        break;
                                    case 1:
                                        tv_zhaorencai.setText(show_name);
                                        break;
                                    case 2:
                                        tv_mingqizhaopin.setText(show_name);
                                        break;
                                    case 3:
                                        tv_fujinzhiwei.setText(show_name);
                                        break;
                                    case 4:
                                        tv_node.setText(show_name);
                                        break;
                                    case 5:
                                        tv_dontkonw.setText(show_name);
                                        break;
                                    case 6:
                                        tv_zhaopinhui.setText(show_name);
                                        break;
                                }
                            }
                        }

                        //                            公司
                        JSONObject jsonObjectcompany = data.getJSONObject("company");
                        //                            招聘信息
                        JSONObject jsonObjectjobs = data.getJSONObject("jobs");

                        //                            幻灯片封装对象
                        List<Carousel> carousel = JSONObject.parseArray(ad.toJSONString(), Carousel.class);
                        // Each carousel item becomes a BannerInfo built from its content and url.
                        // The second argument is what onBannerClick reads as title and opens as
                        // the web link.
                        bannerInfos = new ArrayList<>();
                        //                            真实数据获取，没有时使用默认图片
                        if (carousel != null && carousel.size() > 0) {
                            for (int i = 0; i < carousel.size(); i++) {
                                LogUtils.LOGI("sim-url", carousel.get(i).getUrl());
                                LogUtils.LOGI("sim-Content", carousel.get(i).getContent());
                                bannerInfos.add(new BannerInfo<String>(carousel.get(i).getContent(), carousel.get(i).getUrl()));
                            }
                        } else {
                            // The fallback uses two bundled images with empty titles, so
                            // onBannerClick returns without opening anything for them.
                            bannerInfos.add(new BannerInfo<Integer>(R.mipmap.banner4,""));
                            bannerInfos.add(new BannerInfo<Integer>(R.mipmap.banner1,""));
                        }

                        // The banner is given the freshly built list on every successful reply.
                        mLoopViewPagerLayout.setLoopData(bannerInfos);

                        //                            处理公司
                        mGridPhoto.clear();
                        List<Recruit> grid_jsonObjectcompany = JSONObject.parseArray(jsonObjectcompany.getJSONArray("list").toJSONString(), Recruit.class);
                        mGridPhoto.addAll(grid_jsonObjectcompany);
                        tqAdapter2.notifyDataSetChanged();

//                            处理附近招聘信息
                        mjob.clear();
                        // The same clear-then-refill pattern as the grid; tqAdapter renders mjob
                        // directly.
                        List<Job> jobArray = JSONObject.parseArray(jsonObjectjobs.getJSONArray("list").toJSONString(), Job.class);
                        mjob.addAll(jobArray);
                        LogUtils.LOGD("handler-djob", jobArray.toString());
                        tqAdapter.notifyDataSetChanged();
                    }
                    break;
                // A failure is only logged. Any message code other than success or fail shows a
                // busy toast.
                case ConfigUtil.failCode:
                    LogUtils.LOGI("fail", "错误");
                    break;
                default:
                    ConfigUtil.showToast(x.app(), "网络忙");
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage as well.
            return false;
        }
    });

    /**
     * Sets the site name from the string "data" field of a status-1 reply.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status == 1) {
                        String webname = JSON.parseObject(msg.obj.toString()).getString("data");
                        tv_webname.setText(webname);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Appends the sub-site list to mWebSite for the popup. The list is not cleared here, so each
     * successful reply adds to it.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status == 1) {
                        JSONArray mJsonArray = JSON.parseObject(msg.obj.toString()).getJSONArray("data");
                        List<WebSite> webSites = JSONObject.parseArray(mJsonArray.toJSONString(), WebSite.class);
                        mWebSite.addAll(webSites);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Stores the integer "data" of the navigation reply in the static skipnav. A missing value
     * reads as 0.
     */
    private Handler handler4 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status == 1) {
                        LogUtils.LOGD("hompage", msg.obj.toString());
                        skipnav = JSON.parseObject(msg.obj.toString()).getIntValue("data");
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Handles the reply to the account-type switch sent by changeToast. The server's msg is
     * toasted whether or not status is 1.
     */
    private Handler handler5 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    String msgstr = JSON.parseObject(msg.obj.toString()).getString("msg");
                    if (status == 1) {
                        ConfigUtil.showToast(x.app(), msgstr);
                        //更新本地SQlite数据
                        Boolean tag1 = false;
                        Boolean tag2 = false;
                        // The current identity decides which type code is written to the stored
                        // user. The stored cookies are then deleted either way.
                        if (identity == ConfigUtil.enterpriseUsers) {
                            tag1 = dbHelper.updateUser("2");//-DB
                            tag2 = dbHelper.delCookies();
                        } else {
                            tag1 = dbHelper.updateUser("1");//-DB
                            tag2 = dbHelper.delCookies();
                        }
                        // Only when both the user update and the cookie deletion succeed are the
                        // new session cookies copied in.
                        if (tag1 && tag2) {
                            List<HttpCookie> httpCookies = DbCookieStore.INSTANCE.getCookies();
                            LogUtils.LOGI("PhoneLoginFragment-HttpCookie", "count:" + httpCookies.size());
                            List<TUser> appCookies = new ArrayList<>();
                            for (int y = 0; y < httpCookies.size(); y++) {
                                // Copies every cookie from the xUtils cookie store into TUser
                                // records with ids counting from 1. For example, three cookies get
                                // ids 1, 2 and 3.
                                appCookies.add(new TUser(y + 1, httpCookies.get(y).getName(), httpCookies.get(y).getValue()));
                            }
                            //保存Cookie
                            boolean myCook = dbHelper.setLoginInfo(appCookies);
                            if (myCook) {
                                // Finishes every tracked activity and starts MainActivity again,
                                // so the whole UI is rebuilt under the new account type.
                                ActivityCollectorUtil.finishAllActivity();
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                            }
                        }
                    } else {
                        ConfigUtil.showToast(x.app(), msgstr);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Wraps the notices in an adapter and registers this fragment as its click target through
     * TianqiJump, so taps arrive at skipNotice. Then it starts the ticker scrolling.
     */
    private void getBanner(List<BannerNotice> list) {
        NoticeAdapater adapater = new NoticeAdapater(list);
        adapater.setTianqiClicke(this);
        baseBanner.setAdapter(adapater);
        baseBanner.start();
    }

    /**
     * 动态设置标题栏的宽度 为 屏幕宽度的5分之一
     */
    private void setTestWidth() {
        // Integer division; for example, a 1080 px screen gives 216 px per label. All seven labels
        // get the same width.
        int textViewWidth = resetWidth / 5;

        ViewGroup.LayoutParams params1 = tv_zhaogongzuo.getLayoutParams(); //获取文本框布局属性
        params1.width = textViewWidth;  //这行决定控件的宽度
        tv_zhaogongzuo.setLayoutParams(params1);

        ViewGroup.LayoutParams params2 = tv_zhaorencai.getLayoutParams(); //获取文本框布局属性
        params2.width = textViewWidth;  //这行决定控件的宽度
        tv_zhaorencai.setLayoutParams(params2);

        ViewGroup.LayoutParams params3 = tv_mingqizhaopin.getLayoutParams(); //获取文本框布局属性
        params3.width = textViewWidth;  //这行决定控件的宽度
        tv_mingqizhaopin.setLayoutParams(params3);

        ViewGroup.LayoutParams params4 = tv_fujinzhiwei.getLayoutParams(); //获取文本框布局属性
        params4.width = textViewWidth;  //这行决定控件的宽度
        tv_fujinzhiwei.setLayoutParams(params4);

        ViewGroup.LayoutParams params5 = tv_node.getLayoutParams(); //获取文本框布局属性
        params5.width = textViewWidth;  //这行决定控件的宽度
        tv_node.setLayoutParams(params5);

        ViewGroup.LayoutParams params6 = tv_dontkonw.getLayoutParams(); //获取文本框布局属性
        params6.width = textViewWidth;  //这行决定控件的宽度
        tv_dontkonw.setLayoutParams(params6);

        ViewGroup.LayoutParams params7 = tv_zhaopinhui.getLayoutParams(); //获取文本框布局属性
        params7.width = textViewWidth;  //这行决定控件的宽度
        tv_zhaopinhui.setLayoutParams(params7);
    }

    /**
     * xUtils calls this private method for clicks on any listed id. tv_mqzp and tv_zxzw have no
     * fields in this class but are still handled here.
     */
    @Event(value = {R.id.tv_siteweb, R.id.tv_zhaopinhui, R.id.tv_mqzp, R.id.tv_zxzw, R.id.tv_node, R.id.tv_zhaorencai, R.id.tv_mingqizhaopin, R.id.tv_zhaogongzuo, R.id.tv_fujinzhiwei, R.id.tv_dontkonw})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_mingqizhaopin:
                // Publishing needs three things: an enterprise account, MyFragment.company_audit
                // == 1 and skipnav not 0. When MainActivity.upper_limit is false, the limit is
                // treated as reached, and is_free "1" picks the free-member message over the
                // package message.
                if (identity == 0) {
//                    未登入
                    skipToLogin();
                } else if (identity == ConfigUtil.enterpriseUsers) {
                    if (MyFragment.company_audit != 1) {
                        ConfigUtil.showToast(x.app(), "您的企业未认证或认证失败，请认证通过后发布职位！");
                    } else {
                        if (skipnav == 0) {
                            skipToCompanyInfo();
                        } else if (!MainActivity.upper_limit && TextUtils.equals(MainActivity.is_free, "1")) {
                            ConfigUtil.showToast(x.app(), "您当前是免费会员，发布中的职位数已达到最大限制，升级VIP会员后可继续发布职位，建议您立即升级VIP会员!");
                        } else if (!MainActivity.upper_limit && !TextUtils.equals(MainActivity.is_free, "1")) {
                            ConfigUtil.showToast(x.app(), "当前显示的职位已达到最大限制，建议您立即升级服务套餐或将暂时不招聘的职位设为关闭！");
                        } else {
                            skipToPublishJob();
                        }
                    }
                } else {
//                    无选择处理
                    changeToast();
                }
                break;
            // Only personal users go to résumé editing. Enterprise users are offered the switch
            // dialog.
            case R.id.tv_fujinzhiwei:
                if (identity == 0) {
//                    未登入
                    skipToLogin();
                } else if (identity == ConfigUtil.personalUsers) {
//                    个人身份
                    skipToResumeEdit();
                } else {
//                    无选择处理
                    changeToast();
                }
                break;
            case R.id.tv_node:
                if (identity == 0) {
//                    未登入
                    skipToLogin();
                } else {
                    startActivity(new Intent(getActivity(), ResumeActivity.class));
                }
                break;
            case R.id.tv_zhaorencai:
                if (identity == 0) {
                    //                    未登入
                    skipToLogin();
                } else {
                    // Enterprise users go to publishing when skipnav is 1, company info when it is
                    // 0, and company recommendations for any other value. Personal users go to
                    // recommendations only when skipnav is 1, and otherwise to résumé editing.
                    if (identity == ConfigUtil.enterpriseUsers) {
                        Log.d("liurui2", "企业");
                        if (skipnav == 1) {
                            Log.d("liurui2", "11");
                            skipToPublishJob();
                        } else if (skipnav == 0) {
                            Log.d("liurui2", "12");
                            skipToCompanyInfo();
                        } else {
                            Log.d("liurui2", "13");
                            skipToCompanyRec();
                        }
                    } else {
                        Log.d("liurui2", "求职");
                        if (skipnav == 1) {
                            Log.d("liurui2", "21");
                            skipToRecommend();
                        } else {
                            Log.d("liurui2", "22");
                            skipToResumeEdit();
                        }

                    }
                }
                break;
            case R.id.tv_zhaogongzuo:
                if (identity == 0) {
//                    未登入
                    skipToLogin();
                } else {
                    startActivity(new Intent(getActivity(), PositionActivity.class));
                }
                break;

            case R.id.tv_siteweb:
                if (identity == 0) {
//                    未登入
                    skipToLogin();
                } else {
                    // The popup is anchored to tv_siteweb and sized from initView's numbers.
                    // mWebSite may still be empty if handler3 has not run yet.
                    PupRebuild.initPopSite(tv_siteweb, R.layout.pup_box, getActivity(), popWidth, popHeight, mWebSite);
                }
                break;
            case R.id.tv_zxzw:  //最新职位
                if (identity == 0) {
//                    未登入
                    skipToLogin();
                } else {
                    Intent intent = new Intent(getActivity(), PositionActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.tv_dontkonw:
                if (identity == 0) {
//                    未登入
                    skipToLogin();
                } else {
                    Intent intent = new Intent(getActivity(), FactorPosActivity.class);
                    // Opens FactorPosActivity with a fixed "type" and "num" pair.
                    intent.putExtra("type", "range");
                    intent.putExtra("num", "10");
                    startActivity(intent);
                }
                break;
            case R.id.tv_zhaopinhui://招聘会
                if (identity == 0) {
//                    未登入
                    skipToLogin();
                } else {
                    Intent intent = new Intent(getActivity(), JobFairActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_mqzp://名企招聘
                if (identity == 0) {
//                    未登入
                    skipToLogin();
                } else {
                    Intent intent2 = new Intent(getActivity(), Recruitment.class);
                    startActivity(intent2);
                }
                break;
        }
    }

    /**
     * Builds the switch dialog and keeps it in dialog2 so onDestroy can dismiss it. Confirming
     * sends switch_utype with the stored cookies, and the reply goes to handler5.
     */
    public void changeToast() {
        dialog2 = UsualDialogger.Builder(getActivity())
                .setTitle("提示")
                .setMessage(noticeTips)
                .setOnConfirmClickListener("切换", new UsualDialogger.onConfirmClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetParams netParams = new NetParams(BaseUrl + "index.php?m=Appapi&c=Members&a=switch_utype");
                        if (appCookies != null && !appCookies.isEmpty()) {
                            for (TUser tUser : appCookies) {
                                netParams.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                            }
                        }
                        // Requests the opposite type: an enterprise user asks for personalUsers,
                        // and anyone else asks for enterpriseUsers.
                        netParams.addParameter("utype", identity == ConfigUtil.enterpriseUsers ? ConfigUtil.personalUsers : ConfigUtil.enterpriseUsers);
                        HttpUtil.TqGetX(handler5, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    }
                }).setOnCancelClickListener("取消", new UsualDialogger.onCancelClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling only closes the dialog. identity and the stored data stay
                        // unchanged.
                        if (dialog2 != null) {
                            dialog2.dismiss();
                        }
                    }
                }).build().shown();
    }

    /**
     * Shows the consent dialog. Agreeing stores firstCilcked as true in preferences, closes the
     * dialog and calls MainActivity.instance.getPower(); the other three buttons open the
     * agreement and privacy pages.
     */
    public void toastNotice() {
        dialog3 = NoticeDialogger.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("同意")
                .setOnConfirmClickListener("同意", new NoticeDialogger.onConfirmClickListener() {
                    @Override
                    public void onClick(View v) {
                        SPUtils.put(x.app(), "firstCilcked", true);
                        if (dialog3 != null) {
                            dialog3.dismiss();
                        }
                        MainActivity.instance.getPower();
                    }
                }).setOnCancelClickListener("取消", new NoticeDialogger.onCancelClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog3 != null) {
                            dialog3.dismiss();
                        }
                    }
                }).setOnAgreeClickListener("用户协议", new NoticeDialogger.onAgreeClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomePageFragment.this.getActivity(), TestWebActivity.class);
                        // The agreement page URL is built from BaseUrl, like the privacy page
                        // below.
                        intent.putExtra("weburl", BaseUrl + "index.php?m=Appapi&c=members&a=members_agreement");
                        HomePageFragment.this.startActivity(intent);
                    }
                }).setOnPrivacyClickListener("隐私政策", new NoticeDialogger.onPrivacyClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomePageFragment.this.getActivity(), TestWebActivity.class);
                        intent.putExtra("weburl", BaseUrl + "index.php?m=Appapi&c=members&a=members_conceal");
                        HomePageFragment.this.startActivity(intent);
                    }
                }).setOnPrivacytwoClickListener("友盟隐私政策", new NoticeDialogger.onPrivacytwoClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomePageFragment.this.getActivity(), UmengPrivacyPolicyActivity.class);
                        HomePageFragment.this.startActivity(intent);
                    }
                }).build().shown();
    }

    private void skipToPublishJob() {
        Intent intent = new Intent(getActivity(), IssueActivity.class);
        intent.putExtra("fromJob", true);
        // The publish screen receives a fromJob flag and a path without the index.php query form
        // used elsewhere in this class.
        intent.putExtra("second_url", "Appapi/company/jobs_add");
        startActivity(intent);
    }

    private void skipToCompanyInfo() {
        Intent intent = new Intent(getActivity(), EnterpriseEditorActivity.class);
        // Enterprise users are sent here when skipnav is 0, either to complete company info or
        // instead of publishing.
        intent.putExtra("second_url", "index.php?m=appapi&c=company&a=com_info");
        startActivity(intent);
    }

    private void skipToResumeEdit() {
        Intent intent = new Intent(getActivity(), CookieWebActivity.class);
        // Résumé editing is opened as a web page through CookieWebActivity, passing the page path
        // in "weburl".
        intent.putExtra("weburl", "Appapi/personal/resume_edit");
        startActivity(intent);
    }

    private void skipToRecommend() {
        Intent intent = new Intent(getActivity(), RecommendActivity.class);
        startActivity(intent);
    }

    private void skipToCompanyRec() {
        Intent intent = new Intent(getActivity(), CompanyRecActivity.class);
        startActivity(intent);
    }

    /**
     * Shared by every handler here that checks for identity 0.
     */
    private void skipToLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBannerClick(int position, ArrayList<BannerInfo> data) {
        // The banner needs a login like the rest of the page. An empty title, as on the fallback
        // images, means there is nothing to open.
        if (identity == 0) {
//                    未登入
            skipToLogin();
        } else {
            if (TextUtils.isEmpty(data.get(position).title)) {
                return;
            }
            Intent intent = new Intent(getActivity(), SimWebActivity.class);
            // The pattern has no regex metacharacters, so replaceAll swaps every literal "&amp;"
            // for "&".
            intent.putExtra("weburl", data.get(position).title.replaceAll("&amp;", "&"));//id=1905&amp;class=6 这样更改
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        // Paired with stopLoop in onStop, so the banner advances only between onStart and onStop.
        mLoopViewPagerLayout.startLoop();
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dialog2 is set only once changeToast has run, hence the null check.
        if (dialog2 != null) {
            dialog2.dismiss();
        }
    }

    @Override
    public void onStop() {
        mLoopViewPagerLayout.stopLoop();
        super.onStop();
    }

    @Override
    public void skipNotice(BannerNotice banNotice) {
        if (identity == 0) {
//                    未登入
            skipToLogin();
        } else {
            Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
            intent.putExtra("second_url", "index.php?m=Appapi&c=notice&a=show&id=");
            intent.putExtra("id", banNotice.getId());
            intent.putExtra("it_type", "notice");
            startActivity(intent);
        }

    }
}
