/*
 * Shows the signed-in company account's dashboard: logo, name, a profile line, certification
 * status, membership package with its end time and four counters, plus a tool list and buttons
 * that open other screens. When the view is created, initView builds a fixed seven-entry tool list
 * and sends one GET to the company index endpoint, with the stored cookies as Cookie headers.
 * handler parses that reply, fills the views and stores the flags and strings that the click
 * handlers read later. Until the reply arrives, company_profile stays false, so the gated tools
 * only show a toast. The refresh-all and role-switch buttons send their own requests, answered by
 * handler2 and handler3.
 */
package com.selnodor.rc.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.R;
import com.selnodor.rc.activity.AccountMgActivity;
import com.selnodor.rc.activity.AttestationActivity;
import com.selnodor.rc.activity.CollectActivity;
import com.selnodor.rc.activity.CouponActivity;
import com.selnodor.rc.activity.DownloadedActivity;
import com.selnodor.rc.activity.EnterpriseEditorActivity;
import com.selnodor.rc.activity.InterviewActivity;
import com.selnodor.rc.activity.IssueActivity;
import com.selnodor.rc.activity.LoginActivity;
import com.selnodor.rc.activity.ManagerActivity;
import com.selnodor.rc.activity.MyOrderActivity;
import com.selnodor.rc.activity.PersonalOption;
import com.selnodor.rc.activity.ReceivedActivity;
import com.selnodor.rc.activity.SecondJobFairActivity;
import com.selnodor.rc.activity.SetMealTwoActivity;
import com.selnodor.rc.activity.ValueAddActivity;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.beans.Tools;
import com.selnodor.rc.design.MultiListView;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.ShowImageUtil;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_content)
public class MyFragment extends MyBaseFragment {


    /**
     * Singleton taken in initView; all three handlers and getEvent use it to read the stored
     * cookies or to clear and rewrite the login data.
     */
    private DBHelper dbHelper;
    /**
     * Every request URL is this prefix plus a relative path, so it must be set before initView
     * sends the first request.
     */
    private String BaseUrl;
    @ViewInject(R.id.com_info)
    private TextView com_info;
    @ViewInject(R.id.iv_company_icon)
    private ImageView iv_company_icon;
    @ViewInject(R.id.company_title)
    private TextView company_title;
    @ViewInject(R.id.com_status)
    private TextView com_status;

    @ViewInject(R.id.tv_num1)
    private TextView tv_num1;
    @ViewInject(R.id.tv_num2)
    private TextView tv_num2;
    @ViewInject(R.id.tv_num3)
    private TextView tv_num3;
    @ViewInject(R.id.tv_num4)
    private TextView tv_num4;
    @ViewInject(R.id.tv_myorder1)
    private TextView tv_myorder1;
    @ViewInject(R.id.tv_myorder2)
    private TextView tv_myorder2;

    @ViewInject(R.id.ll_tools)
    private MultiListView ll_tools;//我的工具
    /**
     * The order of entries is the contract with the item click listener: list position i selects
     * switch case i.
     */
    private List mtool;//我的工具类表数据
    private TqAdapter<Tools> tqAdapter;
    private String logo_url;
    private String com_name;
    /**
     * Static, so the last value parsed from a reply is shared by all instances and outlives this
     * one. It starts at 0, which blocks publishing until a reply sets it to 1.
     */
    public static int company_audit;
    /**
     * False until handler reads company_profile from a successful reply; while false, tools 0, 2,
     * 4 and 5 and the publish button only show a toast.
     */
    private Boolean company_profile = false;
    /**
     * Null until the first successful reply; when false, publishing is refused with one of two
     * limit toasts chosen by is_free.
     */
    private Boolean upper_limit;
    /**
     * Numeric string from the reply; handler parses it to pick the certification text, and the
     * certification tool passes it on unchanged.
     */
    private String audit;
    /**
     * Compared with "1" in getEvent to choose the free-member wording when the posting limit is
     * reached.
     */
    private String is_free;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the injected view lets xUtils do the inflation and field binding instead of
        // inflater.inflate.
        return x.view().inject(this,inflater,container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before initView, because initView builds its request URL from this prefix.
        BaseUrl = "https://www.talent-portal.example/";
        initView();
    }

    private void initView() {
        ll_tools.setFocusable(false);
        mtool = new ArrayList();
        mtool.add(new Tools(R.mipmap.zhiweiguanli,"职位管理"));
        mtool.add(new Tools(R.mipmap.qiyeguanli,"企业管理"));
        mtool.add(new Tools(R.mipmap.qiyerenzheng,"企业认证"));
        mtool.add(new Tools(R.mipmap.zhuanghuguanli,"账号管理"));
        mtool.add(new Tools(R.mipmap.weihaibao,"微海报"));
        mtool.add(new Tools(R.mipmap.zhaopinghui,"招聘会"));
        mtool.add(new Tools(R.mipmap.options,"设置"));
        // Each row binds only an icon resource and a label taken from one Tools entry.
        tqAdapter = new TqAdapter<Tools>((ArrayList) mtool ,R.layout.item_tools) {

            @Override
            public void bindView(ViewHolder holder, Tools obj) {
                holder.setImageResource(R.id.iv_wimg,obj.getW_img());
                holder.setText(R.id.tv_tools_name,obj.getTool_name());

            }
        };
        ll_tools.setDivider(new ColorDrawable(0xffe2e2e2));
        ll_tools.setDividerHeight(2);
        ll_tools.setAdapter(tqAdapter);
        // Cases 0–6 map to the seven entries in the order they were added above, so adding or
        // reordering tools means changing both places.
        ll_tools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent;
                switch (i){
                    case 0://职位管理
                        // Needs the company_profile flag from the index reply; before that reply
                        // it is false and the toast is shown.
                        if (company_profile) {
                            intent = new Intent(getActivity(), ManagerActivity.class);
                            intent.putExtra("fromMyFragment", true);
                            // String concatenation sends "true", "false" or, before any reply,
                            // "null" as the extra.
                            intent.putExtra("upper_limit",""+String.valueOf(upper_limit));
                            intent.putExtra("is_free",is_free);
                            startActivity(intent);
                        } else {
                            ConfigUtil.showToast(x.app(),"请先完善企业信息");
                        }
                        break;
                    case 1://企业管理
                        intent = new Intent(getActivity(), EnterpriseEditorActivity.class);
                        // Same relative page as the edit_com button in getEvent; the editor screen
                        // receives only the path, not BaseUrl.
                        intent.putExtra("second_url","index.php?m=appapi&c=company&a=com_info");
                        startActivity(intent);
                        break;
                    case 2://企业认证
                        if (company_profile) {
                            intent = new Intent(getActivity(), AttestationActivity.class);
                            intent.putExtra("audit", audit);
                            intent.putExtra("com_name", com_name);
                            startActivity(intent);
                        } else {
                            ConfigUtil.showToast(x.app(),"请先完善企业信息");
                        }
                        break;
                    case 3://账号管理
                        intent = new Intent(getActivity(), AccountMgActivity.class);
                        startActivity(intent);
                        break;
                    case 4://微海报

                        if (company_profile) {
                            intent = new Intent(getActivity(), EnterpriseEditorActivity.class);
                            intent.putExtra("second_url","appapi/company/micropost_joblist");
                            startActivity(intent);
                        } else {
                            ConfigUtil.showToast(x.app(),"请先完善企业信息");
                            // Returning here has the same effect as break, because nothing follows
                            // the switch.
                            return;
                        }
                        break;
                    case 5://招聘会
                        if (company_profile) {
                            intent = new Intent(getActivity(), SecondJobFairActivity.class);
                            startActivity(intent);
                        } else {
                            ConfigUtil.showToast(x.app(),"请先完善企业信息");
                        }
                        break;
                    case 6://设置
                        intent = new Intent(getActivity(),PersonalOption.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        //初始化数据库
        dbHelper = DBHelper.getInstance();
        //初始化cookies
        List<TUser> cookies = dbHelper.getAppCookies();

        // A GET to the company index endpoint; its reply is the only source for the dashboard
        // fields and the gating flags.
        NetParams params = new NetParams(BaseUrl+"index.php?m=appapi&c=company&a=index");
        LogUtils.LOGI("PasswordLoginFragment-HttpCookie", cookies.toString());
        // Each stored row becomes its own Cookie header of the form name=role; handler3 builds
        // these rows from cookie names and values.
        for (TUser user:cookies){
            LogUtils.LOGI("PasswordLoginFragment-HttpCookie", user.getName() + "=" + user.getRole());
            params.addHeader("Cookie",user.getName()+"="+user.getRole());
        }
        // handler receives the outcome and switches on the same success and fail codes passed
        // here.
        HttpUtil.TqGetX(handler,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);

    }

    /**
     * Runs on the main thread and updates views directly from the parsed reply.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                // A failed request clears the stored user and cookies. Only when both deletions
                // return true does it finish all activities and open the login screen; otherwise
                // the dashboard stays as it is.
                case ConfigUtil.failCode:
                    Boolean delUser1 = dbHelper.delUser();
                    Boolean delCookies1 = dbHelper.delCookies();
                    if (delUser1 && delCookies1) {
                        Intent intent;
                        ActivityCollectorUtil.finishAllActivity();
                        intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case ConfigUtil.successCode:
                    LogUtils.LOGI("myfragment-msg",msg.obj.toString());
                    JSONObject data_jo;
                    // The body is parsed again for each field it reads; status 1 means the data
                    // object is present and valid.
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        data_jo = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        logo_url = data_jo.getString("logo_url");
                        ShowImageUtil.displaydDfault(iv_company_icon,logo_url);
                        com_name = data_jo.getString("companyname");
                        // A null company name shows a placeholder saying no company is registered
                        // yet.
                        company_title.setText(com_name != null?com_name:"暂时未注册公司");
                        String nature_cn = data_jo.getString("nature_cn");
                        company_profile = data_jo.getBoolean("company_profile");
                        upper_limit = data_jo.getBoolean("upper_limit");
                        String scale_cn = data_jo.getString("scale_cn");
                        String district_cn = data_jo.getString("district_cn");
                        //会员套餐
                        JSONObject setmeal = data_jo.getJSONObject("setmeal");
                        String setmeal_name = setmeal.getString("setmeal_name");
                        String endtime = setmeal.getString("endtime");
                        is_free = setmeal.getString("is_free");
                        //企业认证状态
                        company_audit = data_jo.getInteger("company_audit");
                        Log.d("liurui",""+company_audit);

                        tv_myorder1.setText("我的套餐："+setmeal_name);
                        // An empty or "0" end time shows an unlimited term. Any other value is
                        // parsed as a long and formatted by ConfigUtil.stringToTime in mode 1.
                        if (TextUtils.isEmpty(endtime) || TextUtils.equals(endtime,"0")) {
                            tv_myorder2.setText("（无限期)");
                        } else {
                            tv_myorder2.setText("（到期时间"+ConfigUtil.stringToTime(Long.parseLong(endtime),1)+")");
                        }
                        // Joins nature, scale and district with " | ", using a "no information"
                        // placeholder for each null part.
                        com_info.setText((nature_cn != null ?nature_cn:"暂无信息")+" | "+(scale_cn != null?scale_cn:"暂无信息")+" | "+
                                (district_cn != null?district_cn:"暂无信息"));
                        audit = data_jo.getString("audit");
                        if (audit != null) {
                            // Mapping: 1 certified, 2 pending review, 3 rejected; any other
                            // number, for example "0", falls to default and shows uncertified.
                            switch (Integer.parseInt(audit)) {
                                default:
                                    com_status.setText("企业未认证");
                                    break;
                                case 1:
                                    com_status.setText("企业已认证");
                                    break;
                                case 2:
                                    com_status.setText("企业待审核");
                                    break;
                                case 3:
                                    com_status.setText("企业未通过");
                                    break;
                            }
                        } else {
                            // A missing audit field is shown the same as an uncertified company.
                            com_status.setText("企业未认证");
                        }
                        // The four counters show the reply's strings as they are, with no
                        // formatting.
                        tv_num1.setText(data_jo.getString("is_apply"));
                        tv_num2.setText(data_jo.getString("interview"));
                        tv_num3.setText(data_jo.getString("down_resume"));
                        tv_num4.setText(data_jo.getString("favorite_resume"));

                    } else {//登录信息失效
                        Boolean delUser = dbHelper.delUser();
                        Boolean delCookies = dbHelper.delCookies();
                        if (delUser && delCookies) {
                            Intent intent;
                            // Navigation is wrapped so that an exception here is logged instead of
                            // thrown out of the message callback.
                            try {
                                ActivityCollectorUtil.finishAllActivity();
                                intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e("liurui", "error:" + e);
                            }
                        }
                    }
                    break;
            }
            // Returning false leaves the message to the Handler's own handleMessage, which this
            // plain Handler does not override.
            return false;
        }
    });

    /**
     * Answers the refresh-all request. Both status values show the server's msg text, and failCode
     * messages are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ConfigUtil.successCode:
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(),msg1);
                    } else {
                        String msg2 = JSON.parseObject(msg.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(),msg2);
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Answers the role-switch request. On success it marks the stored user as type 2, replaces the
     * saved cookies and restarts the main screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ConfigUtil.successCode:
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    if (status == 1) {
                        // The success toast is shown before the database updates, so it appears
                        // even if those updates fail.
                        Toast.makeText(getContext(),"会员类型切换成功！",Toast.LENGTH_LONG).show();
                        // "2" matches the utype parameter sent by the change_role button.
                        Boolean modifyUser = dbHelper.updateUser("2");
                        // Old cookies are removed first and then replaced below with whatever
                        // xUtils' DbCookieStore holds after the switch request.
                        Boolean delCookies = dbHelper.delCookies();
                        if (modifyUser && delCookies) {
                            Intent intent;
                            List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                            LogUtils.LOGI("PhoneLoginFragment-HttpCookie", cookies.toString());
                            List<TUser> tUsers = new ArrayList<>();
                            int id = 0;
                            // Ids start at 1 and rise with each cookie; for example, two cookies
                            // become rows 1 and 2, each holding that cookie's name and value.
                            for (int i = 0; i < cookies.size();) {
                                id++;
                                TUser tUser = new TUser(id, cookies.get(i).getName(), cookies.get(i).getValue());
                                tUsers.add(tUser);
                                i++;
                            }
                            // Only when the new rows are saved does it finish all activities and
                            // reopen MainActivity; otherwise the user stays here.
                            Boolean flag = dbHelper.setLoginInfo(tUsers);
                            if (flag) {
                                ActivityCollectorUtil.finishAllActivity();
                                intent = new Intent(getActivity(), MainActivity.class);
                                // Tells MainActivity that it was started by a role change.
                                intent.putExtra("change_role",true);
                                startActivity(intent);
                            }
                        }
                    } else {
                        ConfigUtil.showToast(x.app(),msg1);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * xUtils sends clicks from each listed view id to this method; an id missing from this list
     * never reaches the switch.
     */
    @Event({R.id.edit_com,R.id.change_role,R.id.fabuzhiwei,R.id.shuaxinzhiwei,R.id.myorder,R.id.ll_pkg1,
            R.id.ll_pkg2,R.id.ll_pkg3,R.id.ll_pkg4,R.id.mylist,R.id.zengzhiyewu,R.id.youhuiquan})
    private void getEvent(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.youhuiquan://优惠券
                startActivity(new Intent(getActivity(), CouponActivity.class));
                break;
            case R.id.zengzhiyewu://增值业务
                startActivity(new Intent(getActivity(), ValueAddActivity.class));
                break;
            case R.id.mylist:
                intent = new Intent(getActivity(), SetMealTwoActivity.class);
                // Passes the name and logo from the last successful reply; both are null if none
                // has arrived yet.
                intent.putExtra("com_name",com_name);
                intent.putExtra("logo_url",logo_url);
                startActivity(intent);
                break;
            case R.id.ll_pkg1://收件箱
                startActivity(new Intent(getActivity(), ReceivedActivity.class));
                break;
            case R.id.ll_pkg2://面试人才
                startActivity(new Intent(getActivity(), InterviewActivity.class));
                break;
            case R.id.ll_pkg3://已下载简历
                startActivity(new Intent(getActivity(), DownloadedActivity.class));
                break;
            case R.id.ll_pkg4://收藏人才
                startActivity(new Intent(getActivity(), CollectActivity.class));
                break;
            case R.id.myorder:
                intent = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.edit_com:
                intent = new Intent(getActivity(), EnterpriseEditorActivity.class);
                intent.putExtra("second_url","index.php?m=appapi&c=company&a=com_info");
                startActivity(intent);
                break;
            // Three checks in order: completed profile, certification equal to 1, then
            // upper_limit. For example, profile true, certification 1, upper_limit false and
            // is_free "1" gives the free-member limit toast.
            case R.id.fabuzhiwei:
                if (!company_profile) {
                    ConfigUtil.showToast(x.app(),"请先完善企业信息");
                } else {
                    // Reads the static value, so a certification result parsed by another instance
                    // also counts here.
                    if (company_audit != 1) {
                        ConfigUtil.showToast(x.app(),"您的企业未认证或认证失败，请认证通过后发布职位！");
                    } else {
                        if (!upper_limit && TextUtils.equals(is_free,"1")) {
                            ConfigUtil.showToast(x.app(),"您当前是免费会员，发布中的职位数已达到最大限制，升级VIP会员后可继续发布职位，建议您立即升级VIP会员!");
                        } else if (!upper_limit && !TextUtils.equals(is_free,"1")) {
                            ConfigUtil.showToast(x.app(),"当前显示的职位已达到最大限制，建议您立即升级服务套餐或将暂时不招聘的职位设为关闭！");
                        } else {
                            intent = new Intent(getActivity(), IssueActivity.class);
                            intent.putExtra("fromJob", true);
                            // Relative page for adding a job; the fromJob extra tells
                            // IssueActivity where it was opened from.
                            intent.putExtra("second_url", "Appapi/company/jobs_add");
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.shuaxinzhiwei:
                // Asks the server to refresh all jobs, sending the stored cookies as headers the
                // same way as the index request.
                NetParams params = new NetParams(BaseUrl+"index.php?m=appapi&c=company&a=jobs_refresh_all");
                //读取cookies
                List<TUser> cookies = dbHelper.getAppCookies();
                for (TUser user:cookies){
                    params.addHeader("Cookie",user.getName()+"="+user.getRole());
                }
                // The reply goes to handler2, which only shows the server's message.
                HttpUtil.TqGetX(handler2,params,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
                break;

            case R.id.change_role:
                // Requests a switch to user type 2. handler3 rewrites the stored login and
                // restarts the app's main screen when status is 1.
                NetParams params1 = new NetParams(BaseUrl+"index.php?m=Appapi&c=Members&a=switch_utype");
                params1.addParameter("utype",2);
                List<TUser> cookies1 = dbHelper.getAppCookies();
                for (TUser user:cookies1){
                    params1.addHeader("Cookie",user.getName()+"="+user.getRole());
                }
                HttpUtil.TqGetX(handler3,params1,ConfigUtil.charsetName,ConfigUtil.successCode,ConfigUtil.failCode);
                break;
        }
    }
}
