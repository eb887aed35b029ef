/*
 * Hosts a WebView that loads a page built from a fixed root URL plus the "second_url" intent
 * extra, syncing cookies and sending a subsite header. Navigations take one of three routes:
 * action links carry JSON that opens other screens, same-site links stay in the WebView, and any
 * other link goes to an external viewer. A file-input request from the page is held in one of two
 * callback fields until onActivityResult answers it with the picked or captured image.
 * Long-pressing an image either downloads it through xUtils or decodes its Base64 data into DCIM,
 * and ImgEvent posts on EventBus start the same download.
 */
package com.selnodor.rc.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.MainActivity;
import com.selnodor.rc.R;
import com.selnodor.rc.listener.ImgEvent;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.SPUtils;
import com.selnodor.rc.utils.WebCookieUtil;
import com.selnodor.rc.webdao.MyJavascriptInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：企业资料编辑
 */
@ContentView(R.layout.activity_enterprise_editor)
public class EnterpriseEditorActivity extends BaseActivity {
    @ViewInject(R.id.iv_bacjwhite)
    private ImageView iv_bacjwhite;
    @ViewInject(R.id.wv_company)
    private WebView wv_job_details;
    /**
     * Root of the site: bindViews prefixes it to the extra, isSiteUrl compares links with its
     * scheme and host, and the header default is cut from it.
     */
    private String h5_url;
    private Context mContext;
    private long exitTime = 0;
    private static final int REQUEST_CODE_ALBUM = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 3;//调取相机的请求码

    /**
     * Pending callback for the older openFileChooser path, taking a single Uri; it is set to null
     * after a value or null has been delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback for onShowFileChooser, taking a Uri array; it is cleared after delivery in
     * the same way.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private String mLastPhothPath;

    /**
     * Absolute path of the file that takePhoto asked the camera to write; onActivityResult builds
     * the camera result Uri from it.
     */
    private String mCurrentPhotoPath;
    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    /**
     * Recreated by every download call, so overlapping downloads all drive the newest dialog.
     */
    private ProgressDialog mProgressDialog;
    private Thread mThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Registered so that ActivityCollectorUtil.finishAllActivity, called on com_info_save, can
        // close this screen; onDestroy removes it again.
        ActivityCollectorUtil.addActivity(this);
        //h5的跟url
        h5_url = "https://www.jobsite.example/" ;
        mContext = EnterpriseEditorActivity.this;
        // Paired with unregister in onDestroy; between the two, onEventMainThread receives
        // ImgEvent posts.
        EventBus.getDefault().register(this);
        bindViews();//绑定试图
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        //获取二级链接
        String second_url = getIntent().getStringExtra("second_url");
        String url =h5_url+second_url;
        LogUtils.LOGI("EnterpriseEditorActivity-url",url);
        // Syncs cookies for the start URL through WebCookieUtil before the first load; the two
        // intercept callbacks repeat this for every later request.
        WebCookieUtil.syncCookie(mContext,url);
        wv_job_details.getSettings().setJavaScriptEnabled(true);
        // Exposes a MyJavascriptInterface object to page scripts under the global name android.
        wv_job_details.addJavascriptInterface(new MyJavascriptInterface(EnterpriseEditorActivity.this,wv_job_details), "android");
        Map<String, String> headers = new HashMap<>();
        headers.put("74CMSSUBSITE", (String) SPUtils.get(mContext, "s_domain", h5_url.substring(8)));
        wv_job_details.loadUrl(url, headers);
        wv_job_details.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each page title replaces the toolbar text.
                tv_domy.setText(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stores the callback, shows the source dialog, and returns true so WebView waits
                // for the app to answer the callback later.
                uploadMessageAboveL = filePathCallback;
                uploadPicture();
                return true;
            }

            // 旧版WebView的文件选择回调
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                uploadPicture();
            }
        });
        wv_job_details.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String weburl) {
                Uri uri = Uri.parse(weburl);
                // In action links, the "data" query parameter holds JSON whose "action" field
                // picks the screen, and unknown actions do nothing; for example,
                // {"action":"jobs_add"} opens IssueActivity on the job-adding path.
                if (weburl.contains("74cms_imzwf")){
                    String data = uri.getQueryParameter("data");
                    LogUtils.LOGI("setWebViewClient",data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    String action = jsonObject.getString("action");
                    switch (action){
                        case "jobs_add":
                            Intent intent = new Intent(mContext,IssueActivity.class);
                            intent.putExtra("fromJob",true);
                            intent.putExtra("second_url","Appapi/company/jobs_add");
                            startActivity(intent);
                            break;
                        case "com_info_save":
                            // Closes every registered activity, this one included, before starting
                            // MainActivity with change_role set.
                            ActivityCollectorUtil.finishAllActivity();
                            Intent mainIntent = new Intent(mContext,MainActivity.class);
                            mainIntent.putExtra("change_role",true);
                            startActivity(mainIntent);
                            break;
                        case "history":
                            Intent homeIntent = new Intent(mContext,MainActivity.class);
                            startActivity(homeIntent);
                            break;
                        default:
                            break;
                    }
                }else if (isSiteUrl(uri)) {
                    view.loadUrl(weburl);
                }else {
                    // Other links go to whatever app handles ACTION_VIEW; a failure, such as no
                    // app being found, is only logged.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every branch returns true, so WebView never follows a link by itself and the
                // chosen branch decides what happens.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String urlstring) {
                // Both intercept overloads only refresh cookies for the requested URL and then let
                // WebView load it normally; this one takes a string, the next one takes a request
                // object.
                WebCookieUtil.syncCookie(mContext,urlstring);
                return super.shouldInterceptRequest(view, urlstring);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                String urlstring = webResourceRequest.getUrl().toString();
                WebCookieUtil.syncCookie(mContext,urlstring);
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows a loading indicator at each page start; onPageFinished removes it.
                showProgress("页面加载中");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                removeProgress();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load instead of letting it continue.
                handler.cancel();
            }
        });
        wv_job_details.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test describes what lies under the last touch; only plain images and
                // linked images are handled.
                final WebView.HitTestResult htr = wv_job_details.getHitTestResult();
                //如果是图片类型或者是带有图片链接的类型
                if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        htr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String image = htr.getExtra();
                    // http and https sources are downloaded; any other source is treated as a data
                    // URI and decoded locally.
                    if (URLUtil.isNetworkUrl(image)) {
                        download(image);
                    } else {
                        saveImage(image);
                    }
                }
                // Returning false lets the WebView's own long-click handling go on.
                return false;
            }
        });
    }
    private boolean isSiteUrl(Uri uri) {
        Uri base = Uri.parse(h5_url);
        return uri != null && base.getHost() != null
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost().equalsIgnoreCase(uri.getHost());
    }
    //长按图片保存
    public void saveImage(String data) {
        try {
            Bitmap bitmap = webData2bitmap(data);
            if (bitmap != null) {
                // The quoted SXS is literal text, and the rest of the name is the current time to
                // the second.
                String fileName = new SimpleDateFormat("'SXS'_yyyyMMddHHmmss",
                        Locale.getDefault()).format(new Date()) + ".jpg";
                save2Album(bitmap, fileName);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
    /**
     * 将Base64位编码的图片进行解码
     */
    public Bitmap webData2bitmap(String dataHead) {
        // Expects a data URI and decodes only the text after the first comma, e.g. the payload in
        // "data:image/png;base64,<payload>". Input with no comma throws, and saveImage catches it;
        // bytes that cannot be decoded give a null bitmap, which saveImage skips.
        byte[] bytes = Base64.decode(dataHead.split(",")[1], Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void save2Album(final Bitmap bitmap, final String filename) {
        // Writes into the shared DCIM folder at JPEG quality 100.
        final File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), filename);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The scan broadcast asks the media scanner to index the new file so gallery
                    // apps list it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file)));
                    ConfigUtil.showToast(mContext,"保存成功");
                }
            });
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(mContext,"保存失败");
                }
            });
            e.printStackTrace();
        } finally {
            try {
                fileOutputStream.close();
            } catch (Exception err) {
            }
        }
    }
    /**
     * MAIN thread mode delivers the event on the UI thread, where download can build its dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImgEvent event) {
        download(event.getSrc());
    }
    private void download(String src ){
        //判断SD卡是否装载好。
        String sd_status = Environment.getExternalStorageState();
        //说明没装载好。
        if(!sd_status.equals(Environment.MEDIA_MOUNTED)){
            return ;
        }
        mProgressDialog = new ProgressDialog(mContext);
        //SD卡根目录。
        String sd_root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The file is named with the current millisecond time and saved in the storage root.
        String save_path = sd_root + File.separator + System.currentTimeMillis()+".jpg";
        LogUtils.LOGI("ProgressCallback-path",save_path);
        LogUtils.LOGI("ProgressCallback-src",src);
        NetParams params = new NetParams(src);
        params.setSaveFilePath(save_path);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            //出错。
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.LOGI("ProgressCallback","下载失败");
                mProgressDialog.dismiss();
            }
            //取消。
            @Override
            public void onCancelled(Callback.CancelledException cex) {

                LogUtils.LOGI("ProgressCallback","取消下载");
                mProgressDialog.dismiss();
            }
            //请求完成。无论如何都会走的方法。取消，成功，错误都会走这。
            @Override
            public void onFinished() {
                LogUtils.LOGI("ProgressCallback","结束下载");
                mProgressDialog.dismiss();
            }
            //下载等待
            @Override
            public void onWaiting() {
                LogUtils.LOGI("ProgressCallback","等待下载");
            }
            //开始下载
            @Override
            public void onStarted() {
                LogUtils.LOGI("ProgressCallback","开始下载");
            }
            //文件加载中。
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtils.LOGI("ProgressCallback","正在下载中......");
                // The dialog is set up and shown again on each progress tick; total and current
                // are cast to int for its bar.
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMessage("正在下载中......");
                mProgressDialog.show();
                mProgressDialog.setMax((int) total);
                mProgressDialog.setProgress((int) current);
            }
            //下载成功。
            @Override
            public void onSuccess(File result) {
                LogUtils.LOGI("ProgressCallback","下载成功");
                ConfigUtil.showToast(mContext,"下载成功");
                mProgressDialog.dismiss();
            }
        });
    }
    @Event({R.id.iv_bacjwhite})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.iv_bacjwhite:
                //点击返回截图上一个界面
                finish();
                break;
        }
    }
    /**
     * Offers only the album button. Cancelling the dialog answers whichever callback is pending
     * with null and clears it, so a later chooser request starts fresh.
     */
    public void uploadPicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请选择图片上传方式");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        });
        builder.setNegativeButton("相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chooseAlbumPic();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Calls takePhoto for any message it receives, whatever its contents.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            takePhoto();
            return false;
        }
    });

    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A random UUID name keeps captures apart; the file goes in the app's own external
        // pictures folder.
        String photoFileName = UUID.randomUUID() + "_upload.png";
        File outputImage = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photoFileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//分享打开相机时传递uri的方式在7.0及以上发生变化
            takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//给目标应用一个临时的授权
            Uri uri_camera = FileProvider.getUriForFile(mContext, "com.selnodor.rc.fileProvider", outputImage);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri_camera);//设置Uri
        } else {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputImage));
        }
        // Recorded before launch so onActivityResult can find the captured file.
        mCurrentPhotoPath = outputImage.getAbsolutePath();
        startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
    }

    private void chooseAlbumPic() {
        // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream, and the
        // chooser lets the user pick the app.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_CODE_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA) {
            // A result that arrives while no callback is pending, for example after the dialog was
            // cancelled, is dropped.
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }

            // A cancelled or failed pick answers each pending callback with null and clears it.
            if (resultCode != RESULT_OK) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }

            if (resultCode == RESULT_OK) {
                Uri result = null;

                switch (requestCode) {
                    case REQUEST_CODE_ALBUM:
                        // For the album, the result is the picked content Uri, or null when no
                        // data came back.
                        if (data != null) {
                            result = data.getData();
                        }
                        break;
                    case REQUEST_CODE_CAMERA:
                        // For the camera, the result is the file Uri of the path set in takePhoto,
                        // and the scan broadcast adds the photo to the gallery.
                        if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
                            // convert file to uri
                            File photoFile = new File(mCurrentPhotoPath);
                            Uri fileUri = Uri.fromFile(photoFile);
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                            sendBroadcast(mediaScanIntent);
                            result = Uri.fromFile(photoFile);
                            mLastPhothPath = mCurrentPhotoPath;
                        }
                        break;
                }

                // For Android < 5.0
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }

                // For Android >= 5.0
                if (uploadMessageAboveL != null) {
                    // Wraps the single Uri in a one-element array, so a null result becomes an
                    // array that holds null.
                    uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                    uploadMessageAboveL = null;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView history first and closes the screen only when no history
        // is left.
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
        EventBus.getDefault().unregister(this);
    }
}
