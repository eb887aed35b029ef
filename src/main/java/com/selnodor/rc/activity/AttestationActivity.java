/*
 * Shows a company's certification state and lets the user upload a certificate image from the
 * gallery. The audit extra of the launching intent selects one of four panels: 1 in review, 2
 * done, 3 failed, anything else not certified. Each showView also posts com_auth, and its reply
 * through handler fills in the certificate image or the rejection reason. A picked image is sent
 * base64-encoded to certificate_img, and on success handler3 switches to the completed panel.
 * Every request carries the cookies loaded in onCreate, before initView.
 */
package com.selnodor.rc.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.R;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.Base64Utils;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.DisplayUtil;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.PhotoUtil;
import com.selnodor.rc.utils.ShowImageUtil;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 资质认证界面
 */
@ContentView(R.layout.activity_attestation)
public class AttestationActivity extends MyBaseActivity {

    @ViewInject(R.id.iv_backblack)
    private ImageView iv_backblack;
    @ViewInject(R.id.business_name)
    private TextView business_name;
    @ViewInject(R.id.upload)
    private ImageView upload;
    /**
     * The four panels are exclusive states; hideView followed by showView leaves just one visible.
     */
    @ViewInject(R.id.first)
    private LinearLayout first;//未认证
    @ViewInject(R.id.second)
    private LinearLayout second;//认证完成
    @ViewInject(R.id.third)
    private LinearLayout third;//认证中
    @ViewInject(R.id.fourth)
    private LinearLayout fourth;//认证失败
    private Context mContext;
    @ViewInject(R.id.reason)
    private TextView reason;
    @ViewInject(R.id.jipin)
    private ImageView jipin;
    /**
     * 40% of screen height, applied to jipin in state 2; for example, a 2000 px screen gives 800
     * px, with the cast dropping any fraction.
     */
    private int imageHeight;
    private DBHelper dbHelper;
    private List<TUser> appCookies;
    private String BaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        mContext = this;
        BaseUrl = "https://www.jobsite.example/";
        dbHelper = DBHelper.getInstance();
        appCookies = dbHelper.getAppCookies();
        int screenHeight = DisplayUtil.getScreenHeight(mContext);
        imageHeight = (int) (screenHeight*0.4);
        initView();
    }

    /**
     * Must run before showView, which only turns one panel on and never hides the others.
     */
    private void hideView(){
        first.setVisibility(View.GONE);
        second.setVisibility(View.GONE);
        third.setVisibility(View.GONE);
        fourth.setVisibility(View.GONE);
    }

    private void initView() {
        Intent intent = getIntent();
        String com_name = intent.getStringExtra("com_name");
        String audit=intent.getStringExtra("audit");
        hideView();
        // A missing audit extra is treated as "0", which shows the not-certified panel.
        if (audit != null) {
            showView(audit);
        } else {
            showView("0");
        }
        business_name.setText(com_name);
    }

    /**
     * Posts com_auth on every call and then shows the panel for audit; Integer.parseInt throws if
     * audit is not numeric. Example: "3" shows fourth, and the reason text arrives later through
     * handler.
     */
    private void showView(String audit) {
        NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=com_auth");
        for (TUser tUser : appCookies) {
            params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
        }
        HttpUtil.HttpsPostX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
        switch (Integer.parseInt(audit)) {
            case 1:
                //认证中
                third.setVisibility(View.VISIBLE);
                break;
            case 2:
                //认证完成
                ViewGroup.LayoutParams layoutParams = jipin.getLayoutParams();
                layoutParams.height = imageHeight;
                jipin.setLayoutParams(layoutParams);
                second.setVisibility(View.VISIBLE);
                break;
            case 3:
                fourth.setVisibility(View.VISIBLE);
                break;
            default:
                //未认证
                first.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Event(value = {R.id.iv_backblack, R.id.upload, R.id.reset_sure, R.id.sec_right})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_backblack:
                finish();
                break;
            case R.id.upload:
                getImageFromAlbum();
                break;
            // Both buttons return to the not-certified panel and query com_auth again.
            case R.id.reset_sure:
                hideView();
                showView("0");
                break;
            case R.id.sec_right:
                hideView();
                showView("0");
                break;
        }
    }

    protected void getImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK); // 调用android的图库
        intent.setType("image/*");
        // Request code 200 is the one onActivityResult checks for a picked image.
        startActivityForResult(intent, 200);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200) {
            // The gallery returns no Intent when the pick is cancelled, so nothing is uploaded
            // then.
            if (data != null) {
                Uri uri = data.getData();
                // The picked Uri is resolved to a file path, and the whole file is read into
                // memory as a base64 string for the body.
                final String strImgPath = PhotoUtil.getPath(mContext, uri);
                LogUtils.LOGE("img-url", strImgPath);

                NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=upload&a=certificate_img");
                String base64_string = Base64Utils.fileToBase64(new File(strImgPath));
                for (TUser tUser : appCookies) {
                    params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                }
                params.addBodyParameter("base64_string", base64_string);
                HttpUtil.HttpsPostX(handler3, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
            }
        } else if (requestCode == 400) {
            data.getData();
            ConfigUtil.showToast(mContext, "请从相册选择图片");
        }
    }

    /**
     * Logs every reply before checking what. On status 1 it shows the completed panel and posts
     * com_auth again so handler can load the stored certificate image.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtils.LOGE("file-msg", msg.obj.toString());
            switch (msg.what) {
                case ConfigUtil.successCode:
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        LogUtils.LOGI("attestation-data", msg.obj.toString());
                        hideView();
                        showView("2");
                        NetParams params = new NetParams(BaseUrl + "index.php?m=appapi&c=company&a=com_auth");
                        for (TUser tUser : appCookies) {
                            params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                        }
                        HttpUtil.HttpsPostX(handler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
                    }
                    break;
            }
            return false;
        }
    });


    /**
     * Reads data.audit from com_auth: 2 loads certificate_img into jipin, and 3 shows the reason.
     * Other values, and replies without status 1, change nothing. Panel visibility is never
     * changed here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ConfigUtil.successCode:
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        LogUtils.LOGI("attestation-data2", data.toString());
                        int al_code = data.getIntValue("audit");
                        switch (al_code) {
                            case 2:
                                ShowImageUtil.displaydDfault2(jipin, data.getString("certificate_img"));
                                break;
                            case 3:
                                reason.setText("原因：" + data.getString("reason"));
                                break;
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the collector from holding a destroyed screen.
        ActivityCollectorUtil.removeActivity(this);
    }
}
