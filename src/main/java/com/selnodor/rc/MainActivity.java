package com.selnodor.rc;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnodor.rc.activity.MyBaseActivity;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 主界面：首页、职位/人才、消息、我的四个标签页和中间的发布按钮
 */
public class MainActivity extends MyBaseActivity implements RadioGroup.OnCheckedChangeListener {
    public static boolean upper_limit;
    public static String is_free;
    public static MainActivity wind;
    private int identity;
    private RadioGroup rg_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityCollectorUtil.addActivity(this);
        wind = this;
        LUser user = DBHelper.getInstance().getLuser();
        identity = user == null ? 0 : Integer.parseInt(user.getUtype());
        if (identity == ConfigUtil.enterpriseUsers) {
            ((RadioButton) findViewById(R.id.rb_list)).setText("人才");
        }
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        rg_tab.setOnCheckedChangeListener(this);
        rg_tab.check(getIntent().getBooleanExtra("change_role", false) ? R.id.rb_mine : R.id.rb_home);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment fragment = tabFragment(checkedId);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * 每个标签页的 Fragment：职位/人才、我的按会员类型区分
     */
    private Fragment tabFragment(int checkedId) {
        switch (checkedId) {
            default:
                return null;
        }
    }

    /**
     * 同意隐私政策后申请权限并初始化SDK
     */
    public void getPower() {
        new RxPermissions(this)
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        MyApp.mInstance.setting(MainActivity.this);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
        if (wind == this) {
            wind = null;
        }
    }
}
