/*
 * Loads the URL passed in the weburl extra into a WebView with JavaScript enabled. The first load
 * carries an extra header built from the saved s_domain preference. The page's title is copied
 * into the top bar, and links clicked inside the page open in the same WebView.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnodor.rc.R;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class TestWebActivity extends MyBaseActivity implements View.OnClickListener{
    private WebView wvSimpleDtails;
    private TextView tv_domy;
    private ImageView iv_back;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_details);
        ActivityCollectorUtil.addActivity(this);
        wvSimpleDtails = (WebView)this.findViewById(R.id.wv_simple_details);
        tv_domy = (TextView)this.findViewById(R.id.tv_domy);
        iv_back= (ImageView) this.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);;
        mContext = this;
        bindView();
    }

    private void bindView() {
        Intent intent = getIntent();
        String webUrl = intent.getStringExtra("weburl");
        Map<String, String> header= new HashMap<>();
        // The header value comes from SPUtils, which returns an empty string when s_domain was
        // never saved.
        header.put("74CMSSUBSITE",(String) SPUtils.get(mContext,"s_domain",""));
        WebSettings settings = wvSimpleDtails.getSettings();
        settings.setJavaScriptEnabled(true);
        wvSimpleDtails.loadUrl(webUrl,header);
        /**
         * 请求完成获取到返回值并设置标题
         */
        wvSimpleDtails.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_domy.setText(title);
            }
        });
        wvSimpleDtails.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView.
                // This loadUrl call passes no extra headers.
                view.loadUrl(url);
                return true;
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate.
        ActivityCollectorUtil.removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
