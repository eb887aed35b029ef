/*
 * First-run consent screen that shows agreement and privacy links, each opened in TestWebActivity.
 * Agreeing records a flag, asks for runtime permissions and then moves on to MainActivity.
 * Declining opens a full-screen dialog that either exits the app or returns to this screen.
 * initVariable must run first in onCreate, because the layout has to be set before it is scaled.
 */
package com.selnodor.rc.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnodor.rc.MainActivity;
import com.selnodor.rc.MyApp;
import com.selnodor.rc.R;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.LogUtils;
import com.selnodor.rc.utils.ProtocolString;
import com.selnodor.rc.utils.SPUtils;
import com.selnodor.rc.utils.SupportMultipleScreensUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.xutils.x;

public class PowerActivity extends Activity implements View.OnClickListener {
    private TextView btn_agree;
    private TextView btn_disagree;
    private TextView tv_agreement;
    private TextView tv_policy;
    private PopupWindow popupWindow;
    private TextView tv_tisp;
    private TextView tv_tisptwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        // android.R.id.content holds the layout only after setContentView in initVariable. The
        // scaling then runs over that whole content tree.
        View content = findViewById(android.R.id.content);
        SupportMultipleScreensUtil.init(getApplication());
        SupportMultipleScreensUtil.scale(content);
    }

    public void initVariable() {
        setContentView(R.layout.activity_power);
        tv_tisp = (TextView) findViewById(R.id.tv_tisp);
        ProtocolString.initProtocolView(tv_tisp, this);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_policy = (TextView) findViewById(R.id.tv_policy);
        btn_agree = (TextView) findViewById(R.id.btn_agree);
        btn_disagree = (TextView) findViewById(R.id.btn_disagree);
        tv_agreement.setOnClickListener(this);
        tv_policy.setOnClickListener(this);
        btn_agree.setOnClickListener(this);
        btn_disagree.setOnClickListener(this);
    }


    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.tv_agreement:
                Intent agreement= new Intent(this, TestWebActivity.class);
               agreement.putExtra("weburl","https://www.jobsite.example/index.php?m=Appapi&c=members&a=members_agreement");
                startActivity(agreement);
                break;
            case R.id.tv_policy:
                Intent policy= new Intent(this, TestWebActivity.class);
                policy.putExtra("weburl","https://www.jobsite.example/index.php?m=Appapi&c=members&a=members_conceal");
                startActivity(policy);
                break;
            case R.id.btn_agree:
                // Stores the firstCilcked flag as true before asking for permissions, so agreement
                // is recorded even if permissions are later denied.
                SPUtils.put(x.app(), "firstCilcked", true);
                getPower();
                break;
            case R.id.btn_disagree:
                // complaint must run first because it creates popupWindow; each tap builds a new
                // dialog.
                complaint();
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                break;
        }
    }

    //不同意后弹出退出框
    public void complaint() {
        // Builds the decline dialog. It is full-screen and focusable, is dismissed by an outside
        // touch, and has a dimmed backdrop and two buttons.
        View vDialog = LayoutInflater.from(this).inflate(R.layout.dialog_power, null, false);
        SupportMultipleScreensUtil.scale(vDialog);
        popupWindow = new PopupWindow(vDialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //设置背景，点击空白时消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        //设置点击空白地方可以消失
        popupWindow.setOutsideTouchable(true);
        //设置可点击
        popupWindow.setTouchable(true);
        View view = vDialog.findViewById(R.id.view);
        // An alpha of 80 out of 255 leaves the backdrop about 31% opaque.
        view.getBackground().setAlpha(80);
        final TextView tv_eixt = (TextView) vDialog.findViewById(R.id.tv_eixt);
        final TextView tv_use = (TextView) vDialog.findViewById(R.id.tv_use);
        tv_eixt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes every activity registered with ActivityCollectorUtil, then this one,
                // which does not register itself here.
                ActivityCollectorUtil.finishAllActivity();
                finish();
            }
        });
        tv_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
    /**
     * Runs the app setup in MyApp, then replaces this screen with MainActivity.
     */
    public void login(){
        MyApp.mInstance.setting(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 获取权限
     */
    public void getPower() {
        // RxPermissions asks for all five permissions and emits one Boolean, true only when all
        // are granted. login runs either way, so the app continues with whatever subset was
        // granted; the flag only decides the log line.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean permission) throws Exception {
                        login();
                        if (permission) {
                            // 用户已经同意该权限
                            LogUtils.LOGI("WRITE_EXTERNAL_STORAGE", "权限被允许了");
                        }
                    }
                });
    }


}
