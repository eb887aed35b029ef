/*
 * Shows password login and code login as two fragments stacked in one container, switching by show
 * and hide so each keeps its state. A terms checkbox pushes its state into both fragments, which
 * use it to allow or block logging in. Two links open the agreement and privacy pages in an in-app
 * web view.
 */
package com.selnodor.rc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.selnodor.rc.R;
import com.selnodor.rc.fragment.PasswordLoginFragment;
import com.selnodor.rc.fragment.PhoneLoginFragment;
import com.selnodor.rc.utils.ActivityCollectorUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录界面：密码登录 / 验证码登录
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends MyBaseActivity {
    @ViewInject(R.id.rg_login)
    private RadioGroup rg_login;
    @ViewInject(R.id.cb_agree)
    private CheckBox cb_agree;
    /**
     * Base for the two document paths opened below.
     */
    private static final String BaseUrl = "https://www.jobsite.example/";
    private PasswordLoginFragment passwordLoginFragment;
    private PhoneLoginFragment phoneLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        // On recreation the fragment manager restores both fragments itself; adding new ones here
        // would stack duplicates, so they are looked up by the tags given at first add.
        if (savedInstanceState == null) {
            passwordLoginFragment = new PasswordLoginFragment();
            phoneLoginFragment = new PhoneLoginFragment();
            // The phone fragment is added but hidden, so password login shows first.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_login, passwordLoginFragment, "password")
                    .add(R.id.fl_login, phoneLoginFragment, "phone")
                    .hide(phoneLoginFragment)
                    .commit();
        } else {
            passwordLoginFragment = (PasswordLoginFragment) getSupportFragmentManager().findFragmentByTag("password");
            phoneLoginFragment = (PhoneLoginFragment) getSupportFragmentManager().findFragmentByTag("phone");
        }
        rg_login.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rb_password shows the phone fragment.
                boolean password = checkedId == R.id.rb_password;
                getSupportFragmentManager().beginTransaction()
                        .show(password ? passwordLoginFragment : phoneLoginFragment)
                        .hide(password ? phoneLoginFragment : passwordLoginFragment)
                        .commit();
            }
        });
        //同意协议后才可登录
        cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // fla is set even before a fragment has its view, so a view created later can read
                // it; isClick is called only once getView is non-null.
                passwordLoginFragment.fla = isChecked;
                phoneLoginFragment.fla = isChecked;
                if (passwordLoginFragment.getView() != null) {
                    passwordLoginFragment.isClick(isChecked);
                }
                if (phoneLoginFragment.getView() != null) {
                    phoneLoginFragment.isClick(isChecked);
                }
            }
        });
    }

    /**
     * xUtils binds this method to clicks on the three ids after inject runs in onCreate.
     */
    @Event({R.id.iv_back, R.id.agreement, R.id.privacy})
    private void loginOnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.agreement:
                Intent agreement = new Intent(this, TestWebActivity.class);
                agreement.putExtra("weburl", BaseUrl + "index.php?m=Appapi&c=members&a=members_agreement");
                startActivity(agreement);
                break;
            case R.id.privacy:
                Intent privacy = new Intent(this, TestWebActivity.class);
                privacy.putExtra("weburl", BaseUrl + "index.php?m=Appapi&c=members&a=members_conceal");
                startActivity(privacy);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
