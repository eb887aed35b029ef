/*
 * Wraps xUtils asynchronous GET and POST calls and reports each outcome to an Android Handler.
 * Success sends a message whose what is mWhat and whose obj is the body as a String; failure sends
 * an empty message with the fail code. HttpsPostX and TqGetX decode raw bytes with the caller's
 * charset. CachePostX uses the xUtils cache callback, keeps the latest body in callback state, and
 * sends it once from onFinished. Cancellation sends no message in any of the three, so a handler
 * must not rely on always getting a reply.
 */
package com.selnodor.rc.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtil {
    /**
     * 使用post请求，结果通过handler发送
     * @param mHandler
     * @param params
     * @param mWhat
     */
    public static void HttpsPostX(final Handler mHandler, RequestParams params, final String charsetName,
        final int mWhat, final int fail) {
        x.http().post(params, new Callback.CommonCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] result) {
                // If the charset name is unsupported, the exception is printed and an empty string
                // is still sent with the success code, so the handler sees "" rather than a
                // failure.
                String content = "";
                try {
                    content = new String(result, charsetName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // obtainMessage returns a pooled Message that already targets mHandler.
                Message message = mHandler.obtainMessage();
                message.obj = content;
                message.what = mWhat;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                // The fail message carries no obj; error details are only printed.
                mHandler.sendEmptyMessage(fail);
            }

            @Override
            public void onCancelled(CancelledException e) {
                // Cancellation sends nothing to the handler.
                e.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 使用get请求，结果通过handler发送
     * @param mHandler
     * @param params
     * @param mWhat
     */
    public static void TqGetX(final Handler mHandler, RequestParams params, final String charsetName, final int mWhat,
        final int fail) {
        // Same flow as HttpsPostX, but the request is a GET; every request from the EjectUtil
        // popups goes through here.
        x.http().get(params, new Callback.CommonCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] result) {
                String content = "";
                try {
                    content = new String(result, charsetName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Message message = mHandler.obtainMessage();
                message.obj = content;
                message.what = mWhat;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                mHandler.sendEmptyMessage(fail);
            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public static void CachePostX(final Handler mHandler, RequestParams params, final String cacheKey,
        final int mWhat, final int fail) {
        // 1000 * 60 ms sets a maximum cache age of one minute.
        params.setCacheMaxAge(1000 * 60);
        // Despite the method's name, this sends a GET.
        x.http().get(params, new Callback.CacheCallback<String>() {

            // These two fields are per-request state shared across the callbacks: onCache and
            // onSuccess write result, onError sets hasError, and onFinished reads both.
            private boolean hasError = false;
            private String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                LogUtils.LOGI("CachePostX", "onCache");
                LogUtils.LOGI("CachePostX", result);// 验证对象
                // Returning true accepts the cached body; it is kept in result so that onFinished
                // can deliver it.
                return true;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.LOGI("CachePostX", "开始请求");
                // A null success body leaves any earlier cached result in place.
                if (result != null) {
                    this.result = result;
                    LogUtils.LOGI("CachePostX", "onSuccess");
                    LogUtils.LOGI("CachePostX", result);// 验证对象

                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // This flag stops onFinished from sending a success message, so a failed request
                // produces only the fail message.
                this.hasError = true;
                // Shows the throwable's message in a long Toast using the application context from
                // x.app().
                Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                // Both branches send the same fail code to the handler.
                if (throwable instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException)throwable;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    mHandler.sendEmptyMessage(fail);
                } else { // 其他错误
                    mHandler.sendEmptyMessage(fail);
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation. It sends one message only
                // when there was no error and a body came from the cache or the network; for
                // example, cached "A" followed by network "B" sends "B" once.
                if (!hasError && result != null) {
                    Message message = mHandler.obtainMessage();
                    message.obj = result;
                    message.what = mWhat;
                    mHandler.sendMessage(message);
                }
            }
        });
    }
}
