/*
 * Shows the job seeker's personal page and routes its menu and buttons to other screens. On view
 * creation it requests the profile summary, sending the stored cookies as Cookie headers, and
 * `handler` fills the avatar, name, counters and completion percent and records the resume id and
 * the `is_resume` flag. Most menu rows and buttons check that flag before opening a screen.
 * Refreshing the resume, or changing its visibility in the popup, reports to `handler2`, which on
 * success asks for the summary again. Switching role reports to `handler3`, which rewrites the
 * stored user and cookies and reopens the main screen.
 */
package com.selnodor.rc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.activity.AccountMgActivity;
import com.selnodor.rc.activity.CollectAndConcernActivity;
import com.selnodor.rc.activity.CookieWebActivity;
import com.selnodor.rc.activity.ExtensionActivity;
import com.selnodor.rc.activity.JobWantedActivity;
import com.selnodor.rc.activity.LoginActivity;
import com.selnodor.rc.activity.PersonOrderActivity;
import com.selnodor.rc.activity.PersonalOption;
import com.selnodor.rc.activity.PrivacySettingsActivity;
import com.selnodor.rc.adapter.TqAdapter;
import com.selnodor.rc.beans.PersonalSet;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.design.MultiListView;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.DisplayUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.PupUtil;
import com.selnodor.rc.utils.ShowImageUtil;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_personal)
public class PersonalFragment extends MyBaseFragment {
    @ViewInject(R.id.sign_img)
    private ImageView sign_img;
    @ViewInject(R.id.tv_personal)
    private TextView tv_personal;
    @ViewInject(R.id.tv_num1)
    private TextView tv_num1;
    @ViewInject(R.id.tv_num2)
    private TextView tv_num2;
    @ViewInject(R.id.tv_num3)
    private TextView tv_num3;
    @ViewInject(R.id.flush_resume)
    private Button flush_resume;
    @ViewInject(R.id.preview_resume)
    private Button preview_resume;
    @ViewInject(R.id.edit_resume)
    private Button edit_resume;
    @ViewInject(R.id.ls_personal)
    private MultiListView ls_personal;
    @ViewInject(R.id.complete_percent)
    private TextView complete_percent;
    private Context mContext;
    private List<PersonalSet> mPersonalSet;
    private TqAdapter<PersonalSet> tqAdapter;
    private String BaseUrl;
    /**
     * Completion percent string from the latest summary response.
     */
    private String cp;
    /**
     * Width in pixels of the visibility popup, worked out in onViewCreated.
     */
    private int popWidth;
    private DBHelper dbHelper;
    /**
     * 1 when the summary reports a resume. It stays 0 until the first response arrives, so gated
     * rows show the fill-in-resume toast before then.
     */
    private int is_resume;
    /**
     * Resume id from the summary; used for the preview URL and passed to the visibility popup.
     */
    private String resume_id;
    private MyApp app;
    /**
     * Visibility value from the summary, handed to the popup so it can show the current state.
     */
    private String display;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the inflated root with the annotated fields already bound, so onViewCreated and
        // initView can use them.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initView, which builds its first request URL from it.
        BaseUrl = "https://www.talent-portal.example/";
        mContext = getActivity();
        // 80% of the value DisplayUtil returns, truncated by the int cast; for example 1080 gives
        // 864.
        popWidth = (int) (DisplayUtil.getScreenRelatedInformation(getActivity()) * 0.8);
        // The application object keeps the resume id so other screens can read it.
        app = (MyApp) getActivity().getApplicationContext();
        initView();
    }

    /**
     * Handles the profile summary. Only successCode messages are acted on; failCode messages fall
     * through and nothing changes. It returns false either way.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                LogUtils.LOGI("PersonalFragment-msg", msg.obj.toString());

                // The body is parsed once for `status` and again for `data`; only status 1 is
                // treated as a valid profile.
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    JSONObject object = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String photo_img = object.getString("photo_img");
                    cp = object.getString("complete_percent");
                    is_resume = object.getIntValue("is_resume");
                    String countinterview = object.getString("countinterview");
                    String countapply = object.getString("countapply");
                    String views = object.getString("views");
                    String fullname = object.getString("fullname");
                    display = object.getString("display");
                    resume_id = object.getString("id");
                    // The id is copied into the application object as well as the field, so it is
                    // available outside this fragment.
                    app.setResume_id(resume_id);
                    LogUtils.LOGI("resume_id", resume_id);
                    ShowImageUtil.displayRoundness(sign_img, photo_img);
                    // The server sends a bare number, so "75" shows as "75%".
                    complete_percent.setText(cp + "%");
                    tv_num1.setText(views);
                    tv_num2.setText(countapply);
                    tv_personal.setText(fullname);
                    tv_num3.setText(countinterview);

                } else {
                    //状态不为1时，删除本地用户和Cookie后跳转登录页
                    Boolean flag_user = dbHelper.delUser();
                    Boolean flag_cookies = dbHelper.delCookies();
                    // Navigation happens only when both deletions succeed and the fragment is
                    // still attached; when detached, getActivity would give no context for the
                    // Intent.
                    if (flag_user && flag_cookies && isAdded()) {
                        ActivityCollectorUtil.finishAllActivity();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }

            }

            return false;
        }
    });

    private void initView() {
        ls_personal.setFocusable(false);
        dbHelper = DBHelper.getInstance();
        // Each stored TUser holds one cookie, with the cookie name in getName and its value in
        // getRole (handler3 writes them that way), and each becomes a separate Cookie header.
        List<TUser> cookies = dbHelper.getAppCookies();
        NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=personal&a=index");
        for (TUser cuser : cookies) {
            params.addHeader("Cookie", cuser.getName() + "=" + cuser.getRole());
        }
        // Asynchronous: the reply comes back to `handler` as a message whose what is successCode
        // or failCode.
        HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

        // The order of these rows sets the positions tested in onItemClick, so inserting or
        // reordering a row changes which screen each case opens.
        mPersonalSet = new ArrayList<>();
        mPersonalSet.add(new PersonalSet(R.mipmap.gonkai, "公开状态", 0));
        mPersonalSet.add(new PersonalSet(R.mipmap.yinsi, "隐私设置", 0));
        // The third argument is a badge drawable shown in iv_jian; this is the only row with one,
        // and the others pass 0.
        mPersonalSet.add(new PersonalSet(R.mipmap.jianlipersonal, "简历推广", R.mipmap.jian));
        mPersonalSet.add(new PersonalSet(R.mipmap.zhiweiguanli2, "求职管理", 0));
        mPersonalSet.add(new PersonalSet(R.mipmap.guanzhu, "收藏与关注", 0));
        mPersonalSet.add(new PersonalSet(R.mipmap.zhuanghuguanli, "账号管理", 0));
        mPersonalSet.add(new PersonalSet(R.mipmap.order_list, "我的订单", 0));
        mPersonalSet.add(new PersonalSet(R.mipmap.shezhi, "设置", 0));
        tqAdapter = new TqAdapter<PersonalSet>((ArrayList<PersonalSet>) mPersonalSet, R.layout.item_personal) {
            @Override
            public void bindView(ViewHolder holder, PersonalSet obj) {
                holder.setImageResource(R.id.iv_icon, obj.getIcon());
                holder.setImageResource(R.id.iv_jian, obj.getTuijian());
                holder.setText(R.id.tv_title_name, obj.getName());
            }
        };
        ls_personal.setAdapter(tqAdapter);
        ls_personal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow mPersonalSet. Rows 1, 5 and 7 open without any check, while
                // rows 0, 2, 3, 4 and 6 need is_resume to be 1.
                switch (position) {
                    case 0:
                        if (is_resume == 1) {
                            // The popup reports to handler2, so a successful visibility change
                            // also reloads the summary.
                            PupUtil.initPopResume(ls_personal, R.layout.item_popip, mContext, popWidth, BaseUrl, handler2, resume_id, display);
                        } else {
                            ConfigUtil.showToast(mContext, "请先填写简历");
                        }

                        break;
                    case 1:
                        Intent yinsi = new Intent(getActivity(), PrivacySettingsActivity.class);
                        startActivity(yinsi);
                        break;
                    case 2:
                        if (is_resume == 1) {
                            Intent jianlituiguang = new Intent(getActivity(), ExtensionActivity.class);
                            startActivity(jianlituiguang);
                        } else {
                            ConfigUtil.showToast(mContext, "请先填写简历");
                        }

                        break;
                    case 3:
                        if (is_resume == 1) {
                            Intent qiuzhiguanli = new Intent(getActivity(), JobWantedActivity.class);
                            startActivity(qiuzhiguanli);
                        } else {
                            ConfigUtil.showToast(mContext, "请先填写简历");
                        }

                        break;
                    case 4:
                        if (is_resume == 1) {
                            Intent shoucang = new Intent(getActivity(), CollectAndConcernActivity.class);
                            startActivity(shoucang);
                        } else {
                            ConfigUtil.showToast(mContext, "请先填写简历");
                        }

                        break;
                    case 5:
                        Intent zhanghu = new Intent(getActivity(), AccountMgActivity.class);
                        startActivity(zhanghu);
                        break;
                    case 6:
                        if (is_resume == 1) {
                            Intent order = new Intent(getActivity(), PersonOrderActivity.class);
                            startActivity(order);
                        } else {
                            ConfigUtil.showToast(mContext, "请先填写简历");
                        }

                        break;
                    case 7:
                        Intent shezhi = new Intent(getActivity(), PersonalOption.class);
                        startActivity(shezhi);
                        break;
                }
            }
        });
    }


    /**
     * Shared by the refresh-resume button and the visibility popup. It toasts the server's `msg`
     * either way, and on status 1 it re-requests the summary through `handler` so the counters and
     * percent update.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                String string = JSON.parseObject(msg.obj.toString()).getString("msg");
                if (status == 1) {
                    ConfigUtil.showToast(x.app(), string);
                    NetParams params2 = new NetParams(BaseUrl + "index.php?m=appapi&c=personal&a=index");
                    HttpUtil.TqGetX(handler, params2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                } else {
                    ConfigUtil.showToast(x.app(), string);
                }

            }

            return false;
        }
    });

    /**
     * xUtils routes clicks on these seven view ids to getEvent, which chooses the action by view
     * id.
     */
    @Event({R.id.preview_resume, R.id.edit_resume, R.id.flush_resume, R.id.ll_pkg5, R.id.ll_pkg6, R.id.ll_pkg7, R.id.change_role})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.preview_resume:
                // Preview is blocked only when is_resume is exactly 0; otherwise the web screen
                // gets a relative path ending in resume_id.
                if (is_resume==0){
                    ConfigUtil.showToast(mContext, "请先填写简历");
                }else{
                    Intent intent_pre = new Intent(getActivity(), CookieWebActivity.class);
                    intent_pre.putExtra("weburl", "Appapi/resume/show/id/" + resume_id);
                    startActivity(intent_pre);
                }

                break;
            case R.id.edit_resume:
                // The resume editor opens without checking is_resume.
                Intent intent_edit = new Intent(getActivity(), CookieWebActivity.class);
                intent_edit.putExtra("weburl", "Appapi/personal/resume_edit");
                startActivity(intent_edit);
                break;
            case R.id.flush_resume:
                // The result goes to handler2, which shows the server message and reloads the
                // summary on success.
                NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=personal&a=refresh_resume");
                HttpUtil.TqGetX(handler2, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case R.id.ll_pkg5:

                if (is_resume == 1) {
                    // Each of the three package entries opens the same activity but sets a
                    // different boolean extra, which tells that screen which entry was used.
                    Intent firstfreshservice = new Intent(getActivity(), JobWantedActivity.class);
                    firstfreshservice.putExtra("fromperone", true);
                    startActivity(firstfreshservice);
                } else {
                    ConfigUtil.showToast(mContext, "请先填写简历");
                }

                break;
            case R.id.ll_pkg6:

                if (is_resume == 1) {
                    Intent sencondfreshservice = new Intent(getActivity(), JobWantedActivity.class);
                    sencondfreshservice.putExtra("frompertwo", true);
                    startActivity(sencondfreshservice);
                } else {
                    ConfigUtil.showToast(mContext, "请先填写简历");
                }

                break;
            case R.id.ll_pkg7:

                if (is_resume == 1) {
                    Intent wantnull = new Intent(getActivity(), JobWantedActivity.class);
                    wantnull.putExtra("fromperfour", true);
                    startActivity(wantnull);
                } else {
                    ConfigUtil.showToast(mContext, "请先填写简历");
                }

                break;

            case R.id.change_role:
                NetParams paramschange;
                paramschange = new NetParams(BaseUrl + "index.php?m=Appapi&c=Members&a=switch_utype");
                // Asks the server for user type 1; handler3 writes the same "1" into the local
                // user record on success.
                paramschange.addParameter("utype",1);
                List<TUser> chcookies = dbHelper.getAppCookies();
                for (TUser cuser : chcookies) {
                    paramschange.addHeader("Cookie", cuser.getName() + "=" + cuser.getRole());
                }
                // Sent with the current cookies; the reply is handled by handler3.
                HttpUtil.TqGetX(handler3, paramschange, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);

                break;
        }
    }

    /**
     * On status 1 it updates the stored user type, deletes the stored cookies, then rebuilds them
     * from xUtils' DbCookieStore, which holds the cookies issued by the switch request.
     * MainActivity is restarted with change_role true only when all three database steps succeed
     * and the fragment is attached. Any other status only toasts the server message.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            if (msg.what == ConfigUtil.successCode) {

                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                String string = JSON.parseObject(msg.obj.toString()).getString("msg");
                if (status == 1) {
                    Toast.makeText(x.app(),"会员类型切换成功！",Toast.LENGTH_LONG).show();
                    Boolean status_usr = dbHelper.updateUser("1");
                    Boolean status_cookies = dbHelper.delCookies();
                    if (status_usr && status_cookies) {
                        List<HttpCookie> httpCookies = DbCookieStore.INSTANCE.getCookies();
                        List<TUser> us = new ArrayList<>();
                        for (int i = 0; i < httpCookies.size(); i++) {
                            // Rows are numbered from 1 in store order; two stored cookies become
                            // TUser(1, name, value) and TUser(2, name, value).
                            us.add(new TUser(i + 1, httpCookies.get(i).getName(), httpCookies.get(i).getValue()));
                        }
                        boolean isSuccessful = dbHelper.setLoginInfo(us);
                        if (isSuccessful && isAdded()) {
                            ActivityCollectorUtil.finishAllActivity();
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("change_role", true);
                            startActivity(intent);
                        }
                    }

                } else {
                    ConfigUtil.showToast(x.app(), string);
                }

            }

        return false;
        }
    });

}
