/*
 * Shows the signed-in company's job postings in a paged list with three filter tabs and per-row
 * buttons for refresh, edit, promotion and a more-options popup. Every request goes through
 * HttpUtil.TqGetX to a jobs endpoint under BaseUrl, with one Cookie header per stored TUser, and
 * each reply comes back as a Message to one of four Handlers. handler appends list pages to
 * mMgList, which backs tqAdapter. handler2 and handler4 react to row actions and, on success,
 * clear the list and reload page 1 for the current tab. handler3 opens the promotion popup. The
 * selected state of the three tab TextViews records the current filter, while nowPage and isfull
 * track paging for onLoad.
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
import com.selnodor.rc.beans.MgList;
import com.selnodor.rc.beans.Need;
import com.selnodor.rc.beans.Promotion;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.DisplayUtil;
import com.selnodor.rc.utils.EjectUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.PupUtil;
import com.selnodor.rc.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_manager)
public class ManagerActivity extends MyBaseActivity implements MyListViewUtils.LoadListener {

    @ViewInject(R.id.quanbuzhiwei)
    private TextView quanbuzhiwei;
    @ViewInject(R.id.fabuzhongde)
    private TextView fabuzhongde;
    @ViewInject(R.id.weixianshide)
    private TextView weixianshide;
    /**
     * List view that raises the load callbacks and needs loadComplete after each one to finish its
     * loading state.
     */
    @ViewInject(R.id.ls_manager)
    private MyListViewUtils ls_manager;

    private Context mContext;
    private LUser mLUser;
    private String BaseUrl;
    private TqAdapter<MgList> tqAdapter;
    /**
     * Choices handed to the more-options popup, with ids 0 to 3; the popup's request reply is
     * delivered to handler2.
     */
    private List<Need> moreOptions;
    /**
     * Rows shown by tqAdapter; tab clicks, reloads and handler change this list in place and then
     * call notifyDataSetChanged.
     */
    private List<MgList> mMgList;
    /**
     * Only handler writes this, from data.isfull of each list reply; while it is true, onLoad
     * requests no further pages.
     */
    private Boolean isfull = false;
    /**
     * Row whose refresh button was tapped last; handler4 reads its id and name if the refresh
     * quota message comes back.
     */
    private MgList flush_item;
    /**
     * Page counter for onLoad: starts at 1, is reset to 1 by every tab switch and reload, and goes
     * up by one for each further page.
     */
    private int nowPage = 1;
    /**
     * Popup width in pixels, shared by the more-options and promotion popups.
     */
    private int popWidth;
    /**
     * Id and name of the row whose promotion button was tapped, kept until handler3 builds the
     * popup.
     */
    private String click_id, click_name;

    /**
     * Publishing through tv_publish is allowed only while this is true.
     */
    private boolean upper_limit;

    private String token;

    /**
     * Compared with "1" to choose which limit toast tv_publish shows.
     */
    private String is_free;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initView reads the injected TextViews and list view;
        // they would still be null otherwise.
        x.view().inject(this);
        // Registers the activity with the shared collector; onDestroy removes it again.
        ActivityCollectorUtil.addActivity(this);
        mContext = this;
        // Takes 0.8 of the DisplayUtil value and truncates it to an int, so a value of 1080 gives
        // 864.
        popWidth = (int) (0.8 * DisplayUtil.getScreenRelatedInformation(getApplicationContext()));

        BaseUrl = "https://www.talent-portal.example/";
        initView();
    }



    /**
     * Clears all three tabs so that callers can then select exactly one; addTabType depends on at
     * most one tab being selected.
     */
    private void setSelected() {
        quanbuzhiwei.setSelected(false);
        fabuzhongde.setSelected(false);
        weixianshide.setSelected(false);
    }

    public void initView() {
        setSelected();
        // The screen opens on the all-jobs tab, so the first request carries no type.
        quanbuzhiwei.setSelected(true);
        Intent intent = getIntent();
        // The limit extras are read only when the caller set fromMyFragment; otherwise upper_limit
        // stays false and is_free stays null.
        boolean b = intent.getBooleanExtra("fromMyFragment", false);
        if (b){
            is_free = intent.getStringExtra("is_free");
            String upperLimit = intent.getStringExtra("upper_limit");
            LogUtils.LOGI("myfragment",upperLimit);
            // Boolean.parseBoolean gives true only for "true" in any letter case, and false for
            // null or any other text.
            upper_limit = Boolean.parseBoolean(upperLimit);
            LogUtils.LOGI("myfragment",upper_limit+"");
        }


        DBHelper instance = DBHelper.getInstance();
        mLUser = instance.getLuser();
        List<TUser> appCookies = instance.getAppCookies();
        // First page of the list, sent with no page or type parameter.
        NetParams netParams = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
        for (TUser o : appCookies) {
            netParams.addHeader("Cookie", o.getName() + "=" + o.getRole());
        }

        HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        mMgList = new ArrayList<>();

        // Option id and label pairs for the popup, in display order.
        moreOptions = new ArrayList<>();
        moreOptions.add(new Need(0, "更多"));
        moreOptions.add(new Need(1, "关闭"));
        moreOptions.add(new Need(2, "删除"));
        moreOptions.add(new Need(3, "恢复"));
        // The cast works because mMgList was just created as an ArrayList.
        tqAdapter = new TqAdapter<MgList>((ArrayList<MgList>) mMgList, R.layout.item_mg_list) {
            @Override
            public void bindView(ViewHolder holder, final MgList obj) {
                holder.setText(R.id.tv_job_name, obj.getJobs_name());
                holder.setText(R.id.tv_job_pay, obj.getWage_cn());
                // Joins district, experience and education with " | ".
                holder.setText(R.id.tv_job_demand, obj.getDistrict_cn() + " | " + obj.getExperience_cn() + " | " + obj.getEducation_cn());
                holder.setText(R.id.toudi, obj.getApplys());
                holder.setText(R.id.liulang, obj.getViews());
                // addtime must be a decimal number; any other text makes Long.parseLong throw
                // NumberFormatException while the row is bound.
                holder.setText(R.id.shijian, ConfigUtil.stringToTime(Long.parseLong(obj.getAddtime()), 1));
                holder.setOnClickListener(R.id.flush, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //刷新
                        flush_item = obj;
                        // Refresh request for this row, with its id sent as "yid"; the reply goes
                        // to handler4.
                        NetParams netParams = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_refresh");
                        netParams.addParameter("yid", obj.getId());
                        for (TUser o : DBHelper.getInstance().getAppCookies()) {
                            netParams.addHeader("Cookie", o.getName() + "=" + o.getRole());
                        }

                        HttpUtil.TqGetX(handler4, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    }
                });
                holder.setOnClickListener(R.id.update, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edit screen gets its endpoint path and the job id as separate
                        // extras.
                        Intent intent = new Intent(ManagerActivity.this, IssueActivity.class);
                        intent.putExtra("second_url", "Appapi/company/jobs_edit?id=");
                        intent.putExtra("id", obj.getId());
                        startActivity(intent);

                    }
                });
                holder.setOnClickListener(R.id.popularize, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Saved on the activity because handler3 receives only the server reply,
                        // not the row.
                        click_id = obj.getId();
                        click_name = obj.getJobs_name();
                        NetParams netParams = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_promotion");
                        netParams.addParameter("id", obj.getId());
                        for (TUser o : DBHelper.getInstance().getAppCookies()) {
                            netParams.addHeader("Cookie", o.getName() + "=" + o.getRole());
                        }

                        HttpUtil.TqGetX(handler3, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    }
                });
                holder.setOnClickListener(R.id.more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Anchored on the list view; the popup is given BaseUrl, this row's id and
                        // handler2, so its result comes back to handler2.
                        EjectUtil.initPopWindow(ls_manager, R.layout.pup_mul_list, mContext, popWidth, moreOptions, BaseUrl, obj.getId(), handler2);
                    }
                });
            }


        };
        Tools.dip2px(mContext, 4.0F);
        ls_manager.setInteface(this);
        ls_manager.setAdapter(tqAdapter);
        ls_manager.setDividerHeight(0);
        // The empty view is shown while the adapter has no rows, for example right after a tab
        // switch clears the list.
        ls_manager.setEmptyView(findViewById(R.id.empty));
        ls_manager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row's MgList from the adapter to open its detail page.
                MgList mg = (MgList) parent.getItemAtPosition(position);

                Intent intent = new Intent(ManagerActivity.this, JobDetailsActivity.class);
                // JobDetailsActivity gets the endpoint path and the id separately, along with
                // it_type "job".
                intent.putExtra("second_url", "index.php?m=appapi&c=jobs&a=job_show&id=");
                intent.putExtra("id", mg.getId());
                intent.putExtra("it_type", "job");
                startActivity(intent);
            }
        });

    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message incomingMessage) {
            // This if has no braces, so the else below belongs to the status check; a Message
            // whose what is not successCode changes nothing.
            if (incomingMessage.what == ConfigUtil.successCode)
                if (JSON.parseObject(incomingMessage.obj.toString()).getIntValue("status") == 1) {
                    LogUtils.LOGD("handler4-mGridPhoto", incomingMessage.obj.toString());
                    JSONObject data = JSON.parseObject(incomingMessage.obj.toString()).getJSONObject("data");
                    // Replies with status 1 must carry a data object that contains a list array; a
                    // missing one would throw NullPointerException here.
                    String list = data.getJSONArray("list").toJSONString();
                    // getBooleanValue gives false when isfull is missing, so paging then
                    // continues.
                    isfull = data.getBooleanValue("isfull");
                    List<MgList> mgLists = JSONObject.parseArray(list, MgList.class);
                    // Rows are appended, not replaced; callers that want a fresh list clear
                    // mMgList and reset nowPage before they request.
                    mMgList.addAll(mgLists);
                    LogUtils.LOGD("handler4-mGridPhoto", mgLists.toString());
                    tqAdapter.notifyDataSetChanged();
                } else {
                    tqAdapter.notifyDataSetChanged();
                }
            // Returning false lets the Handler pass the message on to its own handleMessage as
            // well.
            return false;
        }
    });
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message incomingMessage) {
            // Handles the result of an action chosen in the more-options popup.
            if (incomingMessage.what == ConfigUtil.successCode) {
                LogUtils.LOGI("option-close-msg", incomingMessage.obj.toString());
                if (JSON.parseObject(incomingMessage.obj.toString()).getIntValue("status") == 1) {
                    String msg = JSON.parseObject(incomingMessage.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(), msg);
                    //刷新
                    mMgList.clear();
                    // Resetting the page matches the page-1 request sent below, so a later onLoad
                    // asks for page 2.
                    nowPage = 1;
                    tqAdapter.notifyDataSetChanged();
                    NetParams netParams = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
                    for (TUser o : DBHelper.getInstance().getAppCookies()) {
                        netParams.addHeader("Cookie", o.getName() + "=" + o.getRole());
                    }
                    // Keeps the current tab's filter on the reloaded list.
                    addTabType(netParams);

                    HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);


                }
            }
            return false;
        }
    });
    /**
     * Handles the promotion options requested by a row's promotion button.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message incomingMessage) {
            if (incomingMessage.what == ConfigUtil.successCode) {
                LogUtils.LOGI("option-close-msg", incomingMessage.obj.toString());
                if (JSON.parseObject(incomingMessage.obj.toString()).getIntValue("status") == 1) {
                    // Here data is expected to be an array of promotion entries.
                    JSONArray jsonArray = JSON.parseObject(incomingMessage.obj.toString()).getJSONArray("data");
                    List<Promotion> promotions = JSONObject.parseArray(jsonArray.toJSONString(), Promotion.class);
                    // Anchored on the window's decor view and given the row saved in click_id and
                    // click_name.
                    PupUtil.initPupTwo(getWindow().getDecorView(), promotions, mContext, popWidth, click_id, click_name);
                }
            }
            return false;
        }
    });

    /**
     * Handles the result of a row refresh.
     */
    private Handler handler4 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message incomingMessage) {
            if (incomingMessage.what == ConfigUtil.successCode) {
                LogUtils.LOGI("option-close-msg", incomingMessage.obj.toString());
                if (JSON.parseObject(incomingMessage.obj.toString()).getIntValue("status") == 1) {
                    String msg = JSON.parseObject(incomingMessage.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(), msg);
                    // Only this exact server message opens the package purchase screen, which is
                    // passed the refreshed row's id and name.
                    if (TextUtils.equals(msg,"你今天刷新次数已用完，是否购买刷新次数？")){
                        Intent intent = new Intent(mContext, ResumePkgActivity.class);
                        intent.putExtra("title","智能刷新");
                        intent.putExtra("type","auto_refresh_jobs");
                        intent.putExtra("fromMg",true);
                        intent.putExtra("click_id", flush_item.getId());
                        intent.putExtra("click_name", flush_item.getJobs_name());
                        startActivity(intent);
                    }
                    //刷新
                    mMgList.clear();
                    nowPage = 1;
                    tqAdapter.notifyDataSetChanged();
                    NetParams netParams = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
                    for (TUser o : DBHelper.getInstance().getAppCookies()) {
                        netParams.addHeader("Cookie", o.getName() + "=" + o.getRole());
                    }
                    addTabType(netParams);

                    HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);


                } else {
                    // For any other status only the server message is shown, and the list is left
                    // as it is.
                    String msg = JSON.parseObject(incomingMessage.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(), msg);

                }
            }
            return false;
        }
    });


    /**
     * xUtils sends clicks on these five view ids here.
     */
    @Event(value = {R.id.tv_buleback, R.id.quanbuzhiwei, R.id.fabuzhongde, R.id.weixianshide, R.id.tv_publish})
    private void testInjectOnClick(View view) {
        // Cookies are read once and shared by the tab cases below.
        List<TUser> appCookies = DBHelper.getInstance().getAppCookies();
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.fabuzhongde:
                setSelected();
                fabuzhongde.setSelected(true);
                //刷新
                mMgList.clear();
                nowPage = 1;
                tqAdapter.notifyDataSetChanged();
                NetParams netParams = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
                for (TUser o : appCookies) {
                    netParams.addHeader("Cookie", o.getName() + "=" + o.getRole());
                }
                // The "type" value 1 marks this tab; addTabType uses the same value when this tab
                // is selected.
                netParams.addQueryStringParameter("type", "1");
                HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case R.id.quanbuzhiwei:
                setSelected();
                quanbuzhiwei.setSelected(true);
                //刷新
                mMgList.clear();
                nowPage = 1;
                tqAdapter.notifyDataSetChanged();
                NetParams netParams1 = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
                for (TUser o : appCookies) {
                    netParams1.addHeader("Cookie", o.getName() + "=" + o.getRole());
                }
                // The all-jobs tab sends no type, just like the first load in initView.
                HttpUtil.TqGetX(handler, netParams1, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case R.id.weixianshide:
                setSelected();
                weixianshide.setSelected(true);
                //刷新
                mMgList.clear();
                nowPage = 1;
                tqAdapter.notifyDataSetChanged();
                NetParams netParams2 = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
                // The "type" value 2 marks this tab; addTabType uses the same value when it is
                // selected.
                netParams2.addQueryStringParameter("type", "2");
                for (TUser o : appCookies) {
                    netParams2.addHeader("Cookie", o.getName() + "=" + o.getRole());
                }
                HttpUtil.TqGetX(handler, netParams2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case R.id.tv_publish:
                // Publishing is blocked once the job limit is reached
                if ((!upper_limit)&&"1".equals(is_free)){
                    ConfigUtil.showToast(x.app(), "您当前是免费会员，发布中的职位数已达到最大限制，升级VIP会员后可继续发布职位，建议您立即升级VIP会员!");
                    return;
                }
                if ((!upper_limit)&&!"1".equals(is_free)){
                    ConfigUtil.showToast(x.app(), "当前显示的职位已达到最大限制，建议您立即升级服务套餐或将暂时不招聘的职位设为关闭！");
                    return;
                }
                // Opens the publish form with fromJob set and the add endpoint path.
                Intent intent = new Intent(this, IssueActivity.class);
                intent.putExtra("fromJob", true);
                intent.putExtra("second_url", "Appapi/company/jobs_add");
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addActivity call in onCreate.
        ActivityCollectorUtil.removeActivity(this);
    }

    /** The selected tab's type: 1 published, 2 hidden; none for all jobs. */
    private void addTabType(NetParams netParams) {
        // Reads the tab selection made through setSelected, so it adds at most one type.
        if (fabuzhongde.isSelected()) {
            netParams.addQueryStringParameter("type", "1");
        } else if (weixianshide.isSelected()) {
            netParams.addQueryStringParameter("type", "2");
        }
    }

    /**
     * Called by ls_manager when the user scrolls past the last row.
     */
    @Override
    public void onLoad() {
        if (!isfull) {
            // After the first load, nowPage is 1 and this asks for page 2; each further call asks
            // for the next page.
            nowPage += 1;
            NetParams netParams = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
            // The page number goes through addParameter, while the type from addTabType goes
            // through addQueryStringParameter.
            netParams.addParameter("page", nowPage);
            for (TUser o : DBHelper.getInstance().getAppCookies()) {
                netParams.addHeader("Cookie", o.getName() + "=" + o.getRole());
            }
            addTabType(netParams);
            HttpUtil.TqGetX(handler, netParams, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            // The loading state is cleared at once; the new rows arrive later, when handler
            // appends the reply.
            tqAdapter.notifyDataSetChanged();
            ls_manager.loadComplete();
        } else {
            // When no pages are left, waits two seconds, shows a "no more data" toast and then
            // finishes the loading state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(), "已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    ls_manager.loadComplete();
                }
            }, 2000);

        }
    }

    /**
     * Pull-down sends no request; after one second it only redraws the rows and finishes the
     * loading state.
     */
    @Override
    public void PullLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                ls_manager.loadComplete();
            }
        }, 1000);
    }

}
