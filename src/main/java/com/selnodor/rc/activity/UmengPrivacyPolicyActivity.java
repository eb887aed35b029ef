/*
 * Shows the Umeng privacy policy page in a WebView inside a generic details layout. The header's
 * fixed caption is replaced by the page's own title once the WebChromeClient reports it. The back
 * icon finishes the activity, and the activity registers with ActivityCollectorUtil on create and
 * unregisters on destroy.
 */
package com.selnodor.rc.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnodor.rc.R;
import com.selnodor.rc.utils.ActivityCollectorUtil;

/**
 * 友盟SDK隐私政策
 */
public class UmengPrivacyPolicyActivity extends MyBaseActivity {
    private static final String POLICY_URL = "https://www.umeng.com/page/policy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_details);
        ActivityCollectorUtil.addActivity(this);
        final TextView tv_domy = (TextView) findViewById(R.id.tv_domy);
        tv_domy.setText("友盟隐私政策");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.wv_simple_details);
        // JavaScript is switched on for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_domy.setText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps links inside this WebView instead
                // of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(POLICY_URL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
