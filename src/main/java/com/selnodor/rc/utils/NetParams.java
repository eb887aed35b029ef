/*
 * A RequestParams subclass that applies common request setup in its constructor. It adds a subsite
 * header taken from shared preferences, follows redirects using the Location header, and sets the
 * retry count to 5.
 */
package com.selnodor.rc.utils;

import android.text.TextUtils;

import org.xutils.http.RequestParams;
import org.xutils.http.app.RedirectHandler;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

public class NetParams extends RequestParams {
    public NetParams(String uri) {
        super(uri);
        // 在这里对请求添加公共请求 header
        if (SPUtils.contains(x.app(), "s_domain")) {
            this.addHeader("74CMSSUBSITE", (String)SPUtils.get(x.app(), "s_domain", ""));
        } else {
            this.addHeader("74CMSSUBSITE", "www.talentsite.example");
        }
        // 处理重定向
        this.setRedirectHandler(new RedirectHandler() {
            @Override
            public RequestParams getRedirectParams(UriRequest request) throws Throwable {
                // The original params object is reused, so headers, cookies and parameters carry
                // over and only the URI is replaced. If Location is missing or empty, the same URI
                // is requested again.
                RequestParams params = request.getParams();// 获取所有的参数
                String redirectUrl = request.getResponseHeader("Location");// 获取重定向的URL
                if (!TextUtils.isEmpty(redirectUrl)) {
                    params.setUri(redirectUrl);// 设置URL参数
                }
                return params;
            }
        });
        // 设置重试的次数
        this.setMaxRetryCount(5);
    }
}
