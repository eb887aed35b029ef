/*
 * Hosts a site page in a WebView, such as the job posting form, and reacts to special links the
 * page fires. bindViews builds the page URL from intent extras, syncs cookies for it and loads it
 * with a subsite header. The WebViewClient then resyncs cookies for every resource request and
 * keeps http links inside the WebView with the same header. It hands other schemes to the system
 * and turns marker links that carry JSON data into navigation. The save button calls a script
 * function in the page, and back steps through web history before the screen closes.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.R;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.SPUtils;
import com.selnodor.rc.utils.WebCookieUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_issue)
public class IssueActivity extends BaseActivity {
    @ViewInject(R.id.wv_issue)
    private WebView wv_issue;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    private String h5_url;
    private Context mContext;
    /**
     * Extra headers sent with the first load and with every http link that the page navigates to.
     */
    private Map<String, String> map;
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        h5_url = "https://www.talent-site.example/";
        mContext = this;

        bindViews();
    }

    private void bindViews() {
        Intent intent = getIntent();
        String second_url;
        // With fromJob set, the second_url extra is used as a complete path. Otherwise the id
        // extra is appended to it.
        boolean fromJob = intent.getBooleanExtra("fromJob", false);
        if (fromJob) {
            second_url = intent.getStringExtra("second_url");
        } else {
            second_url = intent.getStringExtra("second_url") + intent.getStringExtra("id");
        }
        WebSettings settings = wv_issue.getSettings();
        settings.setJavaScriptEnabled(true);
        String issue_url = h5_url + second_url;
        // Runs before loadUrl, so whatever cookies it sets are in place for the first request.
        WebCookieUtil.syncCookie(mContext, issue_url);

        map = new HashMap<>();
        map.put("74CMSSUBSITE", (String) SPUtils.get(mContext, "s_domain", h5_url.substring(8)));

        wv_issue.loadUrl(issue_url, map);

        // The toolbar text follows the title of whichever page is currently loaded.
        wv_issue.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                //web加载中获得页面的title，在这里设置
                tv_domy.setText(title);
            }
        });

        wv_issue.setWebViewClient(new WebViewClient() {
            //捕获附件协议数据集合，判断发布成功   jobs_manage jobs_add history
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Marker links carry a JSON object in the data query parameter, and its action
                // field picks the navigation. Actions other than the four cases below do nothing.
                if (url.contains("74cms_imzwf")) {
                    String data = uri.getQueryParameter("data");
                    LogUtils.LOGI("setWebViewClient", data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    String action = jsonObject.getString("action");
                    switch (action) {
                        case "jobs_manage":
                            //发布职位成功--跳转到我的职位列表页面
                            Intent intent0 = new Intent(IssueActivity.this, ManagerActivity.class);
                            intent0.putExtra("fromMyFragment", true);
                            // The quota and free flag are read from MainActivity's static fields
                            // and passed as extras.
                            intent0.putExtra("upper_limit", String.valueOf(MainActivity.upper_limit));
                            intent0.putExtra("is_free", MainActivity.is_free);
                            startActivity(intent0);
                            break;
                        case "jobs_add":
                            //继续发布--跳转发布职位页面并清空页面数据
                            Intent intent1 = new Intent(IssueActivity.this, IssueActivity.class);
                            intent1.putExtra("fromJob", true);
                            intent1.putExtra("second_url", "Appapi/company/jobs_add");
                            startActivity(intent1);
                            break;
                        case "history":
                            //跳转到主页面
                            Intent intent3 = new Intent(IssueActivity.this.mContext, MainActivity.class);
                            startActivity(intent3);
                            break;
                        case "com_info_save":
                            // com_info_save steps back in web history if it can, otherwise it
                            // closes the screen.
                            if (wv_issue.canGoBack()) {
                                wv_issue.goBack();
                            } else {
                                finish();
                            }
                    }
                } else if (url.startsWith("http")) {
                    // http and https links load in place, reusing the same header map.
                    view.loadUrl(url, map);
                } else {
                    // Other schemes, such as tel or mailto, go to whichever app handles them.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                return true;
            }

            // Both overloads resync cookies for each resource URL and return the default result,
            // so the WebView still fetches the resource itself. WebView calls these off the main
            // thread.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebCookieUtil.syncCookie(mContext, url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl()
                        .toString();
                WebCookieUtil.syncCookie(mContext, url);
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A progress indicator is shown on each page start and removed in onPageFinished.
                showProgress("页面加载中");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                removeProgress();
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels that load instead of proceeding.
                sslErrorHandler.cancel();
            }
        });
    }

    @Event(value = {R.id.tv_save, R.id.iv_back})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                // Posting runs the call on the WebView's thread. The loaded page must define J_add
                // for the call to have any effect.
                wv_issue.post(new Runnable() {
                    @Override
                    public void run() {
                        wv_issue.loadUrl("javascript:J_add()");
                    }
                });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView's history first and closes the screen only when there is
        // no earlier page.
        if (wv_issue.canGoBack()) {
            wv_issue.goBack();
        } else {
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
