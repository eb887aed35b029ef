/*
 * Hosts the bottom tab bar and swaps one fragment into R.id.fl_content per tab, picking the list
 * and mine fragments by the member type stored in the local database. Guests, meaning no stored
 * user and identity 0, are sent to login instead of opening the news or mine tabs. For enterprise
 * members it fetches publishing limits at start and keeps them in static fields that the publish
 * popup reads, so the popup sees the defaults false and null until that reply arrives. The static
 * instance lets other code reach the live activity.
 */
package com.selnodor.rc;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnodor.rc.activity.LoginActivity;
import com.selnodor.rc.activity.MyBaseActivity;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;
import com.selnodor.rc.fragment.HomePageFragment;
import com.selnodor.rc.fragment.MyFragment;
import com.selnodor.rc.fragment.NewsFragment;
import com.selnodor.rc.fragment.PersonalFragment;
import com.selnodor.rc.fragment.PositionFragment;
import com.selnodor.rc.fragment.ResumeFragment;
import com.selnodor.rc.listener.TianqiClicke;
import com.selnodor.rc.utils.ActivityCollectorUtil;
import com.selnodor.rc.utils.ConfigUtil;
import com.selnodor.rc.utils.DBHelper;
import com.selnodor.rc.utils.HttpUtil;
import com.selnodor.rc.utils.NetParams;
import com.selnodor.rc.utils.PupRebuild;
import com.selnodor.rc.utils.SPUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.xutils.x;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 主界面：首页、职位/人才、消息、我的四个标签页和中间的发布按钮
 */
public class MainActivity extends MyBaseActivity implements RadioGroup.OnCheckedChangeListener, TianqiClicke {
    /**
     * Filled by companyHandler and read when the publish button is tapped.
     */
    public static boolean upper_limit;
    public static String is_free;
    public static MainActivity instance;
    private int identity;
    private RadioGroup rg_tab;
    private int checkedTab;
    private HomePageFragment homePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityCollectorUtil.addActivity(this);
        instance = this;
        LUser user = DBHelper.getInstance().getLuser();
        // A missing user maps to 0, which every check below treats as a guest.
        identity = user == null ? 0 : Integer.parseInt(user.getUtype());
        if (identity == ConfigUtil.enterpriseUsers) {
            ((RadioButton) findViewById(R.id.rb_list)).setText("人才");
            loadCompany();
        }
        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        rg_tab.setOnCheckedChangeListener(this);
        // Checking a tab fires onCheckedChanged, which commits the fragment synchronously, so
        // homePage is already set when the home tab is picked. The change_role extra opens the
        // mine tab only for a signed-in user.
        rg_tab.check(getIntent().getBooleanExtra("change_role", false) && identity != 0 ? R.id.rb_mine : R.id.rb_home);
        findViewById(R.id.tv_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PupRebuild.initPop(v, R.layout.pup_publish, MainActivity.this, identity, MainActivity.this,
                        upper_limit, is_free, MyFragment.company_audit);
            }
        });
        // homePage stays null when the mine tab was opened first, so the first-use notice is
        // skipped then.
        if (!(Boolean) SPUtils.get(x.app(), "firstCilcked", false) && homePage != null) {
            homePage.toastNotice();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // -1 arrives when the group is cleared; re-selecting the current tab keeps the fragment
        // already showing.
        if (checkedId == checkedTab || checkedId == -1) {
            return;
        }
        if (identity == 0 && (checkedId == R.id.rb_news || checkedId == R.id.rb_mine)) {
            // 游客先登录
            startActivity(new Intent(this, LoginActivity.class));
            // Restores the previous tab; that call re-enters this method with checkedTab and
            // returns at the first check. Example: a guest on home taps news, login opens, and
            // home is checked again with no fragment swap.
            group.check(checkedTab);
            return;
        }
        checkedTab = checkedId;
        // commitNow runs the replace before returning, so code right after a tab change sees the
        // new fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, tabFragment(checkedId)).commitNow();
    }

    /**
     * 每个标签页的 Fragment：职位/人才、我的按会员类型区分
     */
    private Fragment tabFragment(int checkedId) {
        switch (checkedId) {
            case R.id.rb_list:
                return identity == ConfigUtil.enterpriseUsers ? new ResumeFragment() : new PositionFragment();
            case R.id.rb_news:
                return new NewsFragment();
            case R.id.rb_mine:
                return identity == ConfigUtil.enterpriseUsers ? new MyFragment() : new PersonalFragment();
            default:
                // The home fragment is kept in homePage so navigator and onCreate can call into
                // it; each visit to the tab replaces it with a new one.
                return homePage = new HomePageFragment();
        }
    }

    /**
     * 发布按钮：游客去登录，会员身份不符时提示切换身份
     */
    @Override
    public void navigator() {
        if (identity == 0) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // If home is already selected, no new fragment is made and the existing homePage gets
            // the call.
            rg_tab.check(R.id.rb_home);
            homePage.changeToast();
        }
    }

    /**
     * 企业会员：发布职位的限制和认证状态
     */
    private void loadCompany() {
        NetParams params = new NetParams("https://www.talent-portal.example/index.php?m=appapi&c=company&a=index");
        List<TUser> appCookies = DBHelper.getInstance().getAppCookies();
        if (appCookies != null) {
            for (TUser tUser : appCookies) {
                // Each stored cookie becomes its own Cookie header.
                params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
            }
        }
        HttpUtil.TqGetX(companyHandler, params, ConfigUtil.charsetName, ConfigUtil.successCode, ConfigUtil.failCode);
    }

    /**
     * Created with the activity, before onCreate runs, so loadCompany can hand it over right away.
     */
    private Handler companyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ConfigUtil.successCode) {
                JSONObject jsonObject = JSON.parseObject(msg.obj.toString());
                // Any status other than 1 leaves the earlier values unchanged.
                if (jsonObject.getIntValue("status") == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    upper_limit = data.getBooleanValue("upper_limit");
                    is_free = data.getJSONObject("setmeal").getString("is_free");
                    MyFragment.company_audit = data.getIntValue("company_audit");
                }
            }
            return false;
        }
    });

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
                        // Runs once the request finishes, whether or not every permission was
                        // granted.
                        MyApp.mInstance.setting(MainActivity.this);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
        // A newer MainActivity may already have replaced instance; only this one's own reference
        // is cleared.
        if (instance == this) {
            instance = null;
        }
    }
}
