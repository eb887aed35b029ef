/*
 * Hosts a WebView that opens a site page named by the "weburl" intent extra and keeps it working
 * like part of the app. Cookies are synced before the first load and again for each resource
 * request, and in-page navigations are reloaded with the same extra-header map. Links containing
 * the marker string carry a JSON "data" parameter whose "action" field triggers native navigation
 * instead of a page load. A page's file-chooser request stores a pending callback and opens a
 * dialog. The result from the album or camera activity comes back through onActivityResult, which
 * answers each pending callback once and then clears it.
 */
package com.selnodor.rc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.R;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.SPUtils;
import com.selnodor.rc.utils.WebCookieUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_all_page)
public class CookieWebActivity extends BaseActivity {

    /**
     * This text view shows the loaded page's title, set from onReceivedTitle.
     */
    @ViewInject(R.id.tv_tianqi)
    private TextView tv_domy;
    @ViewInject(R.id.wv_tianqi)
    private WebView wv_job_details;

    /**
     * Same object as this activity; used as the Context for cookies, dialogs, intents and the
     * FileProvider Uri.
     */
    private Context mContext;

    /**
     * Matched in onActivityResult to read the photo from mCurrentPhotoPath rather than from the
     * result Intent.
     */
    private static final int REQUEST_CODE_CAMERA = 0x02;//相机请求码
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 0x03;

    /**
     * Extra request headers, built once in bindViews and passed to both the first loadUrl and
     * every navigation reloaded in shouldOverrideUrlLoading, so each page request carries the
     * subsite header.
     */
    private Map<String, String> map;

    /**
     * Any message delivered here launches the camera through takePhoto. Returning false lets the
     * Handler's own handleMessage run afterwards as well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
             takePhoto();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews reads the injected fields, so injection has to happen first; otherwise
        // wv_job_details stays null and bindViews skips all setup.
        x.view().inject(this);
        // Registering here lets finishAllActivity close this screen; onDestroy undoes it.
        ActivityCollectorUtil.addActivity(this);
        mContext = CookieWebActivity.this;
        bindViews();
    }

    private void bindViews() {
        String weburl=getIntent().getStringExtra("weburl");
        // The extra is a path relative to the site root, so weburl "a/b" gives the base address
        // followed by "a/b". A missing extra makes Java's string concatenation append the text
        // "null".
        String mUrl = "https://www.selnodor.cn/"+weburl;
        if (wv_job_details != null) {
            WebSettings settings = wv_job_details.getSettings();
            //设置支持js
            settings.setJavaScriptEnabled(true);
            // 不允许 https 页面加载 http 资源
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                // The check is strictly greater than LOLLIPOP, so API 21 itself keeps the WebView
                // default mode.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            settings.setBlockNetworkImage(false); //禁止加载网络图片, 这里关闭
            // 同步 cookie
            WebCookieUtil.syncCookie(mContext, mUrl);
            LogUtils.LOGI("sim-url", mUrl);
            map = new HashMap<>();
            // The header value comes from the saved "s_domain" preference and falls back to an
            // empty string when nothing was saved.
            map.put("74CMSSUBSITE",(String) SPUtils.get(mContext, "s_domain", ""));
            // The cookie sync above must run before this call so the very first request already
            // has the cookies.
            wv_job_details.loadUrl(mUrl,map);

            //支持图片选择
            wv_job_details.setWebChromeClient(new WebChromeClient() {

                // Not annotated, but it matches WebChromeClient's signature, so the header text
                // follows each page's title.
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    tv_domy.setText(title);
                }

                @Override
                public boolean onShowFileChooser(
                        WebView webView, ValueCallback<Uri[]> filePathCallback,
                        WebChromeClient.FileChooserParams fileChooserParams) {
                    // Returning true obliges the app to answer this callback later.
                    // uploadPicture's cancel listener and onActivityResult each deliver a value
                    // and then null the field, so the next chooser request can be handled.
                    uploadMessageAboveL = filePathCallback;
                    uploadPicture();
                    return true;
                }

                // Single-Uri variant of the chooser hook. It goes through the same dialog, and the
                // result is delivered in onActivityResult the same way as for the array callback.
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    uploadMessage = uploadMsg;
                    uploadPicture();
                }
            });

            //处理各种通知和请求事件
            wv_job_details.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    // contains() searches the whole URL, so the marker matches wherever it
                    // appears, query string included.
                    boolean issheme=url.contains("74cms_imzwf");
                    LogUtils.LOGI("setWebViewClient", url);
                    if(issheme){
                        // The "data" query parameter is parsed as JSON. Only its "action" and, for
                        // resume_edit, "return_url" fields are read.
                        String data_json=uri.getQueryParameter("data");
                        LogUtils.LOGI("setWebViewClient", data_json);
                        JSONObject data_j=JSON.parseObject(data_json);
                        String action=data_j.getString("action");
                        switch (action){
                            case "personal":
                                // Clears every registered activity and restarts MainActivity with
                                // change_role set. The back icon and onBackPressed at the history
                                // root do the same.
                                ActivityCollectorUtil.finishAllActivity();
                                Intent intent = new Intent(mContext, MainActivity.class);
                                intent.putExtra("change_role", true);
                                startActivity(intent);
                                break;
                            case "resume_edit":
                                // With history available, the page named by return_url (relative
                                // to the site root) is loaded, and nothing happens if that field
                                // is absent. With no history, only this activity closes. Actions
                                // other than these two fall through without doing anything.
                                if (wv_job_details.canGoBack()) {
                                    String return_url = data_j.getString("return_url");
                                    if(return_url!=null){
                                        wv_job_details.loadUrl("https://www.selnodor.cn/" + return_url);
                                    }
                                } else {
                                    finish();
                                }
                                break;

                        }

                    }else{
                        // Reloading here instead of returning false keeps navigation inside this
                        // WebView and re-sends the header map, which a default link load would not
                        // include.
                        view.loadUrl(url,map);
                    }


                    // Every URL is reported as handled, so the WebView never performs its own load
                    // for any link, including marker links whose action does nothing.
                    return true;
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // Older String-based overload. Like the request-based one below, it refreshes
                    // cookies for the exact URL and then returns the default, letting the WebView
                    // fetch the resource normally.
                    WebCookieUtil.syncCookie(mContext, url);
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    //同步 cookie
                    WebCookieUtil.syncCookie(mContext, url);
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Pairs with removeProgress in onPageFinished, so the loading indicator spans
                    // each page load.
                    showProgress("页面加载中");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    removeProgress();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel(); // 证书错误时中止加载
                }
            });
        }
    }

    @Event(R.id.iv_back)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                ActivityCollectorUtil.finishAllActivity();
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("change_role", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * The dialog offers only the album button. Dismissing it by cancel answers whichever callback
     * is pending with null, because an unanswered callback would block later chooser requests.
     */
    public void uploadPicture(){

        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setTitle("请选择图片上传方式");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                if (uploadMessage != null)
                {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                if (uploadMessageAboveL != null)
                {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        });
        builder.setNegativeButton("相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                chooseAlbumPic();
            }
        });
        builder.create().show();

    }
    /**
     * 调用相机拍照
     */
    private void takePhoto()
    {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A random UUID name keeps each capture in its own file, e.g. "<uuid>_upload.png" in the
        // app's external Pictures directory.
        String tempName = String.valueOf(UUID.randomUUID());
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                tempName + "_upload.png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            takePhotoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(mContext, "com.selnodor.rc.fileProvider", file);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {

            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        // Saved before launching because the camera writes to EXTRA_OUTPUT and returns no Uri;
        // onActivityResult rebuilds the result from this path.
        mCurrentPhotoPath = file.getAbsolutePath();
        startActivityForResult(takePhotoIntent, REQUEST_CODE_CAMERA);
    }
    /**
     * Pending single-Uri chooser callback from openFileChooser, answered and cleared in
     * onActivityResult or on dialog cancel.
     */
    private ValueCallback<Uri> uploadMessage;
    private static final int REQUEST_CODE_ALBUM = 0x01;//相册请求码
    private String mLastPhothPath;
    private String mCurrentPhotoPath;//拍照路径
    /**
     * Pending array callback from onShowFileChooser, with the same answer-once lifecycle as
     * uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * 启动相册选择
     */
    private void chooseAlbumPic()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(
                intent, "Image Chooser"), REQUEST_CODE_ALBUM);
    }
    private Thread mThread;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the album and camera request codes are handled; other results are ignored here.
        if (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA)
        {

            // Nothing is waiting for a file, so there is nobody to answer.
            if (null == uploadMessage && null == uploadMessageAboveL)
            {
                return;
            }

            // A cancelled or failed pick still has to be answered with null to release the
            // WebView's chooser.
            if (resultCode != Activity.RESULT_OK)
            {
                if (uploadMessage != null)
                {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;

                }

                if (uploadMessageAboveL != null)
                {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }

            if (resultCode == Activity.RESULT_OK)
            {
                Uri result = null;
                
                // For the album, the picked item's Uri comes from the result Intent and stays null
                // when no Intent is returned.
                if (requestCode == REQUEST_CODE_ALBUM)
                {
                    if (null != data)
                    {
                        result = data.getData();
                    }
                } else if (requestCode == REQUEST_CODE_CAMERA)
                {
                    if (!TextUtils.isEmpty(mCurrentPhotoPath))
                    {
                        File file = new File(mCurrentPhotoPath);
                        result = Uri.fromFile(file);
                        // The media-scanner broadcast asks the system to index the new photo so it
                        // appears in galleries.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                        result = Uri.fromFile(file);
                        mLastPhothPath = mCurrentPhotoPath;
                    }
                }

                // Both callback kinds are checked, and each is answered with the same result and
                // then cleared.
                if (uploadMessage != null)
                {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }

                if (uploadMessageAboveL != null)
                {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                    uploadMessageAboveL = null;
                }
            }
        }
    }

    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Steps back through web history first, and only at the start of history leaves for
        // MainActivity the same way as the back icon.
        if (wv_job_details.canGoBack()) {
            wv_job_details.goBack();
        } else {
            ActivityCollectorUtil.finishAllActivity();
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("change_role", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters so finishAllActivity no longer refers to this destroyed activity.
        ActivityCollectorUtil.removeActivity(this);
    }
}
