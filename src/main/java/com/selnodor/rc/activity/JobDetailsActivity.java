/*
 * Shows a job, company, resume, notice or interview detail page inside a WebView and adds native
 * actions around it. On creation it loads the stored cookies and the logged-in user from the local
 * database. bindViews then asks the server for a share link (handler4) and, for job and company
 * pages, whether the item is already favourited (handler2), before loading the page URL built from
 * the intent extras. Links tapped in the page are routed in shouldOverrideUrlLoading: marked links
 * carry a JSON action that opens native screens, dials a number or switches the user type through
 * handler3; same-host links reload with an extra header; other links open externally. After a
 * successful type switch, click_switch makes back navigation close every tracked activity and
 * restart at the main screen.
 */
package com.selnodor.rc.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.SPUtils;
import com.selnodor.rc.utils.ShareUtils;
import com.selnodor.rc.utils.WebCookieUtil;
import com.selnodor.rc.webdao.MyJavascriptInterface;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.functions.Consumer;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @功能描述 详情页面
 */
@ContentView(R.layout.activity_job_details)
public class JobDetailsActivity extends BaseActivity {
    /*上下文*/
    private Context mContext;
    /*返回*/
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    /*分享*/
    @ViewInject(R.id.tv_more)
    private ImageView tv_more;
    /*Webview*/
    @ViewInject(R.id.wv_job_details)
    private WebView wv_job_details;
    /*收藏*/
    @ViewInject(R.id.tv_phone)
    private ImageView tv_phone;
    /*页面标题*/
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    /*接收id*/
    private String tqid;
    /*接收it—type*/
    private String it_type;
    private long exitTime = 0;
    /*各级页面地址*/
    private String total_url;
    /*页面Title*/
    private String total_title;
    /*C-cookie*/
    private List<TUser> appCookies;
    /*数据库*/
    private DBHelper dbHelper;
    /*切换身份点击*/
    private Boolean click_switch = false;
    /*个人信息*/
    private LUser luser;
    /*h5 */
    private String h5_url;
    /*Application*/
    private MyApp app;
    /*Header*/
    private String webViewHeaderKey = "74cmsSource";
    /**
     * This field is set to a non-empty value and never reassigned here, so the header-adding
     * branches in bindViews and shouldOverrideUrlLoading are the ones taken.
     */
    private String webViewHeaderValue = "App";
    /*分享URL*/
    private String ShareUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before bindViews, because the @ViewInject fields stay null until injection
        // fills them.
        x.view().inject(this);
        // Registers this screen so finishAllActivity can close it after a type switch; onDestroy
        // removes it again.
        ActivityCollectorUtil.addActivity(this);
        h5_url = "https://www.jobsite.example/";
        mContext = this;
        app = (MyApp) getApplicationContext();
        dbHelper = DBHelper.getInstance();
        // These cached copies are used by the status requests and by switch_utype and handler3,
        // while the favourite click reads fresh copies from the database.
        appCookies = dbHelper.getAppCookies();
        luser = dbHelper.getLuser();
        bindViews();
    }



    private void bindViews() {
        NetParams params = null;
        Intent intent = getIntent();
        String second_url = intent.getStringExtra("second_url");
        tqid = intent.getStringExtra("id");
        it_type = intent.getStringExtra("it_type");
        // The share-link request is sent for every type, including notice and interview, whose
        // share button is then hidden.
        params = new NetParams(h5_url + "Appapi/AjaxCommon/url_change_mobile");
        params.addParameter("id", tqid);
        params.addParameter("type", it_type);
        HttpUtil.TqGetX(handler4, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        // "notice" has no break and falls into "interview", so both hide the favourite and share
        // buttons; "resume" keeps both visible but asks for no favourite status, and unknown types
        // skip every case.
        switch (it_type) {
            case "job":
                //岗位
                LogUtils.LOGI("JobDetailsActivity","job");
                NetParams params1 = new NetParams(h5_url + "index.php?m=Appapi&c=Personal&a=check_favor");
                if (appCookies != null && appCookies.size() > 0) {
                    for (TUser user : appCookies) {
                        // Adds one Cookie header per stored entry; a TUser's role holds the cookie
                        // value, as handler3 builds them from cookie name and value pairs.
                        params1.addHeader("Cookie", user.getName() + "=" + user.getRole());
                    }
                }
                params1.addParameter("jobs_id", tqid);
                HttpUtil.TqGetX(handler2, params1, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case "company":
                //企业
                LogUtils.LOGI("JobDetailsActivity","company");
                NetParams params2 = new NetParams(h5_url + "index.php?m=Appapi&c=Personal&a=check_focus");
                if (appCookies != null && appCookies.size() > 0) {
                    for (TUser user : appCookies) {
                        params2.addHeader("Cookie", user.getName() + "=" + user.getRole());
                    }
                }
                params2.addParameter("id", tqid);
                HttpUtil.TqGetX(handler2, params2, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                break;
            case "resume":
                //简历
                break;
            case "notice":
                //通知
            case "interview":
                //面试
                tv_phone.setVisibility(View.GONE);
                tv_more.setVisibility(View.INVISIBLE);
                break;
        }
        // The page path is the base URL, then the second_url extra, then the id; for example,
        // second_url "job/" and id "12" give the base followed by "job/12".
        total_url = h5_url + second_url + tqid;
        WebSettings settings = wv_job_details.getSettings();
        settings.setJavaScriptEnabled(true);
        // The check is strictly greater than LOLLIPOP, so API 21 itself keeps the default
        // mixed-content mode and only API 22 and later block it.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setBlockNetworkImage(false);
        //同步Cookie
        WebCookieUtil.syncCookie(mContext, total_url);
        // Exposes MyJavascriptInterface to page scripts under the global name "android".
        wv_job_details.addJavascriptInterface(new MyJavascriptInterface(this, wv_job_details), "android");
        if (!TextUtils.isEmpty(webViewHeaderValue)) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put(webViewHeaderKey, webViewHeaderValue);
            extraHeaders.put("74CMSSUBSITE", (String) SPUtils.get(mContext, "s_domain", h5_url.substring(8)));
            wv_job_details.loadUrl(total_url, extraHeaders);
        } else {
            wv_job_details.loadUrl(total_url);
        }
        wv_job_details.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                //获取网页title
                total_title = title;
                // The title is shown in the header bar and kept in total_title for the share
                // dialog.
                tv_domy.setText(title);
            }
        });
        wv_job_details.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.LOGI("setWebViewClient", url);
                Uri parse = Uri.parse(url);
                // Links containing this marker are commands rather than pages: their "data" query
                // parameter is a JSON object with an "action" and, for some actions, a nested
                // "params" string.
                if (url.contains("74cms_imzwf")) {
                    String data = parse.getQueryParameter("data");
                    LogUtils.LOGI("setWebViewClient", data);
                    final JSONObject object = JSON.parseObject(data);
                    // An action that matches no case does nothing, and the method still returns
                    // true, so the marked link is never loaded.
                    switch (object.getString("action")) {
                        case "setmeal_add":
                            //充值
                            Intent intent5 = new Intent(mContext, SetMealTwoActivity.class);
                            startActivity(intent5);
                            break;
                        case "history":
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                            break;
                        case "service_pay":
                            // "params" is itself a JSON string inside the data object, so it is
                            // parsed a second time to read order_id.
                            JSONObject params1 = JSON.parseObject(object.getString("params"));
                            Intent intent2 = new Intent(mContext, ComOdDetailActivity.class);
                            intent2.putExtra("id", params1.getString("order_id"));
                            startActivity(intent2);
                            break;
                        case "switch_utype":
                            NetParams params = new NetParams(h5_url + "index.php?m=Appapi&c=Members&a=switch_utype");
                            if (appCookies != null && appCookies.size() > 0) {
                                for (TUser user : appCookies) {
                                    params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                                }
                            }
                            // Sends "2" when the cached user is an enterprise user and "1"
                            // otherwise; handler3 writes the same choice to the local user record
                            // once the server confirms.
                            params.addParameter("utype", Integer.parseInt(luser.getUtype()) == ConfigUtil.enterpriseUsers ? "2" : "1");
                            HttpUtil.TqGetX(handler3, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                            break;
                        case "im":
                            showToastShort("\u6682\u4e0d\u652f\u6301\u6b64\u529f\u80fd");
                            break;
                        case "go_top_page":
                            if (wv_job_details.canGoBack()) {
                                wv_job_details.goBack();
                            } else {
                                finish();
                            }
                            break;
                        case "call":
                            // Permission is requested on every call action; if it is denied
                            // nothing happens. ACTION_DIAL only opens the dialer with the number
                            // filled in.
                            new RxPermissions(JobDetailsActivity.this).request(Manifest.permission.CALL_PHONE)
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean granted) throws Exception {
                                            if (granted) {
                                                JSONObject params1 = JSON.parseObject(object.getString("params"));
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_DIAL);
                                                intent.setData(Uri.parse("tel:" +
                                                        params1.getString("phone_number")));
                                                startActivity(intent);
                                            }
                                        }
                                    });
                            break;
                    }
                } else if (TextUtils.equals(parse.getHost(), Uri.parse(h5_url).getHost())) {
                    if(webViewHeaderValue != ""){
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put(webViewHeaderKey, webViewHeaderValue);
                        view.loadUrl( url, extraHeaders);
                    }else{
                        view.loadUrl( url);
                    }
                } else {
                    // Links to any other host are handed to the system so another app can open
                    // them.
                    startActivity(new Intent(Intent.ACTION_VIEW, parse));
                }
                // Returning true for every URL means the WebView never loads a link on its own;
                // each load above is done explicitly.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress dialog is shown on each page start and removed in onPageFinished,
                // including for redirects and in-site reloads.
                showProgress("\u9875\u9762\u52a0\u8f7d\u4e2d");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                removeProgress();
            }

            /* 证书校验失败时中止加载 */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
    }

    /**
     * xUtils routes clicks on the back, share and favourite views to this one method.
     */
    @Event({R.id.iv_back, R.id.tv_more, R.id.tv_phone})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                /*返回键*/
                if (click_switch) {
                    ActivityCollectorUtil.finishAllActivity();
                    startActivity(new Intent(getApplication(), MainActivity.class));
                } else {
                    if (wv_job_details.canGoBack()) {
                        wv_job_details.goBack();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.tv_phone:
                // Local copies shadow the fields, so the favourite request uses the database state
                // at click time.
                DBHelper dbHelper = DBHelper.getInstance();
                List<TUser> appCookies = dbHelper.getAppCookies();
                LUser luser = dbHelper.getLuser();
                // Without a stored user, the click only opens the login screen.
                if (luser == null) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                    break;
                }
                // Only three pairings send a request: a personal user on a job or company page, or
                // an enterprise user on a resume page; any other pairing shows a toast picked by
                // whether the user is an enterprise user.
                int utype = Integer.parseInt(luser.getUtype());
                if ("job".equals(it_type) && utype == ConfigUtil.personalUsers) {
                    NetParams params = new NetParams(h5_url + "Appapi/AjaxPersonal/jobs_favorites");
                    for (TUser user : appCookies) {
                        params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                    }
                    params.addParameter("jid", tqid);
                    HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                } else if ("company".equals(it_type) && utype == ConfigUtil.personalUsers) {
                    NetParams params = new NetParams(h5_url + "Appapi/AjaxPersonal/company_focus");
                    for (TUser user : appCookies) {
                        params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                    }
                    params.addParameter("company_id", tqid);
                    HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                } else if ("resume".equals(it_type) && utype == ConfigUtil.enterpriseUsers) {
                    /*收藏简历*/
                    NetParams params = new NetParams(h5_url + "Appapi/AjaxCompany/resume_favor");
                    for (TUser user : appCookies) {
                        params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                    }
                    params.addParameter("rid", tqid);
                    HttpUtil.TqGetX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                } else {
                    ConfigUtil.showToast(mContext, (utype == ConfigUtil.enterpriseUsers ? "\u8bf7\u5207\u6362\u4e2a\u4eba\u4f1a\u5458" : "\u8bf7\u5207\u6362\u4f01\u4e1a\u4f1a\u5458"));
                }
                break;
            case R.id.tv_more:
                /*分享*/
                Boolean app_power = app.getApp_power();
                // A null permission flag counts as allowed; only an explicit false blocks sharing.
                if (app_power == null || app_power) {
                    ShareUtils.shareWebWithDialog(this, ShareUrl, total_title, getResources().getString(R.string.app_name), "", R.mipmap.ic_launcher);
                } else {
                    ConfigUtil.showToast(mContext, "\u6ca1\u6709\u6743\u9650");
                }
        }
    }

    /**
     * handler
     * 1 收藏
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ConfigUtil.successCode:
                    // Only success-code messages with status 1 change anything; other statuses and
                    // message codes are ignored without feedback.
                    if (JSON.parseObject(message.obj.toString()).getIntValue("status") == 1) {
                        LogUtils.LOGI("JobDetailsActivity", message.obj.toString());
                        String msg = JSON.parseObject(message.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(), msg);
                        // The icon is shown as selected only when the reply message equals this
                        // fixed literal; any other message sets the unselected icon.
                        if (TextUtils.equals(msg, "\u6536\u85cf\u6210\u529f\uff01")) {
                            tv_phone.setImageResource(R.mipmap.shoucangselected);
                        } else {
                            tv_phone.setImageResource(R.mipmap.shoucang);
                        }
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback, as in
            // the other three handlers.
            return false;
        }
    });
    /**
     * handler2
     * 1 是否已收藏
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ConfigUtil.successCode:
                    if (JSON.parseObject(message.obj.toString()).getIntValue("status") == 1) {
                        LogUtils.LOGI("JobDetailsActivity", message.obj.toString());
                        // A data value of 1 marks the item as already favourited; any other value
                        // shows the unselected icon.
                        int data = JSON.parseObject(message.obj.toString()).getIntValue("data");
                        tv_phone.setImageResource(
                                data == 1 ? R.mipmap.shoucangselected : R.mipmap.shoucang
                        );
                    } else {
                        LogUtils.LOGI("JobDetailsActivity", message.obj.toString());
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * handler3
     * 1 切换utype
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ConfigUtil.successCode:
                    LogUtils.LOGI("JobDetails", message.obj.toString());
                    int status = JSON.parseObject(message.obj.toString()).getIntValue("status");
                    String msg = JSON.parseObject(message.obj.toString()).getString("msg");
                    if (status == 1) {
                        ConfigUtil.showToast(x.app(), msg);
                        // WebView cookies are cleared before the local user and cookie tables are
                        // changed, and cleared again once both updates succeed.
                        clearWebViewCache();
                        Boolean updateUser = dbHelper.updateUser(Integer.parseInt(luser.getUtype()) == ConfigUtil.enterpriseUsers ? "2" : "1");
                        Boolean aBoolean = dbHelper.delCookies();
                        // The cookie copy runs only when both the user update and the cookie
                        // deletion return true; otherwise the toast is the only visible effect.
                        if (updateUser && aBoolean) {
                            clearWebViewCache();
                            // The xUtils cookie store holds the cookies from HTTP replies; all
                            // except PHPSESSID are copied, each with its 1-based list index as id,
                            // so the list [PHPSESSID, a, b] gives ids 2 and 3.
                            List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                            LogUtils.LOGI("PhoneLoginFragment-HttpCookie", cookies.toString());
                            List<TUser> user = new ArrayList<>();
                            for (int i = 0; i < cookies.size(); i++) {
                                if (!TextUtils.equals(cookies.get(i).getName(), "PHPSESSID")) {
                                    user.add(new TUser(i + 1, cookies.get(i).getName(), cookies.get(i).getValue()));
                                    LogUtils.LOGI("PhoneLoginFragment-HttpCookie", cookies.get(i).toString());
                                }
                            }
                            // Only when the new cookies are saved does the page reload, the
                            // WebView get the new cookies and back navigation switch to the
                            // restart path.
                            if (dbHelper.setLoginInfo(user)) {
                                wv_job_details.reload();
                                WebCookieUtil.syncCookie(mContext, total_url);
                                click_switch = true;
                            }
                        }
                    } else {
                        ConfigUtil.showToast(x.app(), msg);
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * handler4
     * 1 分享链接
     */
    private Handler handler4 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ConfigUtil.successCode:
                    if (JSON.parseObject(message.obj.toString()).getIntValue("status") == 1) {
                        LogUtils.LOGI("JobDetailsActivity", message.obj.toString());
                        // On status 1 the reply's "data" field is the link passed to the share
                        // dialog.
                        ShareUrl = JSON.parseObject(message.obj.toString()).getString("data");
                    } else {
                        LogUtils.LOGI("JobDetailsActivity", message.obj.toString());
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 分享回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the share SDK can finish a share started from the dialog.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        LogUtils.LOGI("JobDetailsActivity", "onActivityResult: " + requestCode + "\n" + resultCode + "\n" + data);
    }


    /*
    * 完整返回回首页
    * */
    @Override
    public void onBackPressed() {
        // Same logic as the back icon in getEvent: after a type switch the app restarts at the
        // main screen; otherwise WebView history is walked back before the screen closes.
        if (click_switch) {
            ActivityCollectorUtil.finishAllActivity();
            startActivity(new Intent(getApplication(), MainActivity.class));
        } else {
            if (wv_job_details.canGoBack()) {
                wv_job_details.goBack();
            } else {
                finish();
            }
        }
    }


    /**
     * 清除cookies
     */
    public void clearWebViewCache() {
        // Removes both session and persistent cookies from the process-wide CookieManager, so
        // every WebView in the app loses them, not only this page.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the activity collector and releases the share SDK's hold on this
        // activity.
        ActivityCollectorUtil.removeActivity(this);
        UMShareAPI.get(this).release();
    }
}
