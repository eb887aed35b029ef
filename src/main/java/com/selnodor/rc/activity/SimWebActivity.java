/*
 * Shows a web page from the weburl extra in a WebView, puts the page title in the header and hides
 * the phone and more icons. Link taps are routed in shouldOverrideUrlLoading: marker links carry a
 * JSON command in their data query parameter, links on the starting host stay in the WebView, and
 * links to other hosts open in an outside viewer. Cookies are synced for the URL before loading, a
 * progress indicator covers each page load, and the back key walks WebView history before closing.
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
import android.text.TextUtils;
import android.view.View;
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
import com.selnodor.rc.R;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.WebCookieUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_job_details)
public class SimWebActivity extends BaseActivity {
    @ViewInject(R.id.wv_job_details)
    private WebView wv_job_details;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    @ViewInject(R.id.tv_more)
    private ImageView tv_more;
    @ViewInject(R.id.tv_phone)
    private ImageView tv_phone;
    private Context mContext;
    private long exitTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        // The starting URL, also used later to decide which link hosts count as in-app.
        String weburl = this.getIntent().getStringExtra("weburl");
        LogUtils.LOGI("sim-url",weburl);
        mContext = this;
        bindViews(weburl);
    }

    private void bindViews(String weburl) {

        // All setup is skipped if injection left the WebView null.
        if(wv_job_details!=null){
            tv_phone.setVisibility(View.GONE);
            tv_more.setVisibility(View.INVISIBLE);
            WebSettings webSettings = wv_job_details.getSettings();
            // 允许WebView使用JavaScript
            webSettings.setJavaScriptEnabled(true);

            // setMixedContentMode exists from API 21, and the greater-than check applies it from
            // API 22 up.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            webSettings.setBlockNetworkImage(false);

            // Synced before loadUrl so that the first request already carries the cookies.
            WebCookieUtil.syncCookie(mContext,weburl);

            wv_job_details.setLayerType(View.LAYER_TYPE_HARDWARE,null);
            wv_job_details.loadUrl(weburl);

            // Each received page title replaces the header text.
            wv_job_details.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    tv_domy.setText(title);
                }
            });
            wv_job_details.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.LOGI("setWebViewClient", url);
                    Uri mUri = Uri.parse(url);
                    // 页面通过带 74cms_imzwf 的链接向应用传递指令
                    if (url.contains("74cms_imzwf")) {
                        // The data parameter holds JSON with an action and, for call, a params
                        // field that is itself a JSON string containing phone_number.
                        String params = mUri.getQueryParameter("data");
                        LogUtils.LOGI("setWebViewClient", params);
                        JSONObject jo = JSON.parseObject(params);
                        String action = jo.getString("action");
                        switch (action) {
                            case "call":
                                // The dialer opens only once CALL_PHONE is granted; ACTION_DIAL
                                // fills in the number without placing the call.
                                RxPermissions rxPermissions = new RxPermissions(SimWebActivity.this);
                                rxPermissions.request(Manifest.permission.CALL_PHONE)
                                        .subscribe(new Consumer<Boolean>() {
                                            @Override
                                            public void accept(Boolean aBoolean) throws Exception {
                                                if (aBoolean) {
                                                    JSONObject jo1 = JSON.parseObject(jo.getString("params"));
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_DIAL);
                                                    Uri data = Uri.parse("tel:" + jo1.getString("phone_number"));
                                                    intent.setData(data);
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                break;
                            case "history":
                                Intent mIntent3 = new Intent(mContext, MainActivity.class);
                                startActivity(mIntent3);
                                break;
                            default:
                                break;
                        }
                    } else if (TextUtils.equals(mUri.getHost(), Uri.parse(weburl).getHost())) {
                        view.loadUrl(url);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, mUri));
                    }
                    // Returning true in every branch means the WebView never follows a link by
                    // itself; in-app navigation happens only through the explicit loadUrl above.
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The progress indicator is shown at each page start and removed in
                    // onPageFinished.
                    showProgress("\u9875\u9762\u52a0\u8f7d\u4e2d");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    removeProgress();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load instead of proceeding.
                    handler.cancel();
                }
            });
        }
    }


    @Event(value = {R.id.iv_back})
    private void getEvent(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reads an asset as text and joins its lines without separators, so line breaks are lost; on
     * any exception it returns a fixed fallback string instead of null.
     */
    public String getFromAssets(String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufferedReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufferedReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "\u6ca1\u6709";
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and closes the activity only when there
        // is no earlier page.
        if (wv_job_details.canGoBack()) {
            wv_job_details.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
