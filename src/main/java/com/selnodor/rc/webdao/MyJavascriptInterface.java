/*
 * Exposes methods to page JavaScript, where only @JavascriptInterface methods are callable;
 * saveImage does no work beyond posting the image address as an event.
 */
package com.selnodor.rc.webdao;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selnodor.rc.listener.ImgEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 网页通过 window.android 调用的原生方法
 */
public class MyJavascriptInterface {
    private Context context;
    private WebView webView;

    public MyJavascriptInterface(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    // 网页长按图片保存：交给订阅了ImgEvent的页面下载
    @JavascriptInterface
    public void saveImage(String src) {
        // Bridge calls arrive on a background thread, so the thread a subscriber runs on depends
        // on its EventBus thread mode.
        EventBus.getDefault().post(new ImgEvent(src));
    }
}
