/*
 * Hosts four tabs that swap fragments inside ly_job_wanted: tv_jw1 shows PersonalInviteFragment,
 * tv_jw2 ApplyFragment, tv_jw3 FollowFragment and tv_jw4 BrowseFragment. onCreate wires the tab
 * listeners, then clicks one tab chosen from intent extras so a fragment is visible at once. Each
 * fragment is built on first use and kept in its field for later clicks.
 */
package com.selnodor.rc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnodor.rc.R;
import com.selnodor.rc.fragment.ApplyFragment;
import com.selnodor.rc.fragment.BrowseFragment;
import com.selnodor.rc.fragment.FollowFragment;
import com.selnodor.rc.fragment.PersonalInviteFragment;
import com.selnodor.rc.utils.ActivityCollectorUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_job_wanted)
public class JobWantedActivity extends FragmentActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_jw1)
    private TextView tv_jw1;
    @ViewInject(R.id.tv_jw2)
    private TextView tv_jw2;
    @ViewInject(R.id.tv_jw3)
    private TextView tv_jw3;
    @ViewInject(R.id.tv_jw4)
    private TextView tv_jw4;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.ly_job_wanted)
    private FrameLayout ly_job_wanted;

    private FragmentManager fManager;
    private ApplyFragment fg1;// 简历投递
    private BrowseFragment fg2;// 浏览记录
    private PersonalInviteFragment fg3;//邀请信
    private FollowFragment fg4;// 关注企业


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        fManager = getSupportFragmentManager();
        // Listeners are attached before the performClick calls below; performClick runs onClick
        // only when a listener is set.
        tv_jw1.setOnClickListener(this);
        tv_jw2.setOnClickListener(this);
        tv_jw3.setOnClickListener(this);
        tv_jw4.setOnClickListener(this);

        Intent intent = getIntent();
        boolean fromper = intent.getBooleanExtra("fromperone", false);
        boolean frompertwo = intent.getBooleanExtra("frompertwo", false);
        boolean fromperfour = intent.getBooleanExtra("fromperfour", false);

        // fromperone opens tv_jw3 and frompertwo opens tv_jw2, while fromperfour or no extra opens
        // tv_jw1. If several extras are true, the first in this order wins.
        if (fromper) {
            tv_jw3.performClick();
        } else if (frompertwo) {
            tv_jw2.performClick();
        } else if(fromperfour){
            tv_jw1.performClick();
        } else {
            tv_jw1.performClick();
        }

        ActivityCollectorUtil.addActivity(this);
    }

    /**
     * Clears all four tabs so that only the one set right after is highlighted.
     */
    private void setSelected() {
        tv_jw1.setSelected(false);
        tv_jw2.setSelected(false);
        tv_jw3.setSelected(false);
        tv_jw4.setSelected(false);
    }

    @Event({R.id.tv_buleback})
    private void attestationOnClick(View v) {
        if (v.getId() == R.id.tv_buleback) {
            JobWantedActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun and committed on every click; an unknown id commits it with no
        // changes.
        FragmentTransaction fTransaction = fManager.beginTransaction();
        switch (v.getId()) {
            case R.id.tv_jw1:
                setSelected();
                tv_jw1.setSelected(true);
                // Tabs do not map to fields in number order: tv_jw1 uses fg3, tv_jw2 fg1, tv_jw3
                // fg4 and tv_jw4 fg2.
                if (fg3 == null) {
                    fg3 = new PersonalInviteFragment();
                }
                // replace removes whatever fragment the container held, and the field keeps this
                // instance so a later click reuses it.
                fTransaction.replace(R.id.ly_job_wanted, fg3);
                break;
            case R.id.tv_jw2:
                setSelected();
                tv_jw2.setSelected(true);
                if (fg1 == null) {
                    fg1 = new ApplyFragment();
                }
                fTransaction.replace(R.id.ly_job_wanted, fg1);
                break;
            case R.id.tv_jw3:
                setSelected();
                tv_jw3.setSelected(true);
                if (fg4 == null) {
                    fg4 = new FollowFragment();
                }
                fTransaction.replace(R.id.ly_job_wanted, fg4);
                break;
            case R.id.tv_jw4:
                setSelected();
                tv_jw4.setSelected(true);
                if (fg2 == null) {
                    fg2 = new BrowseFragment();
                }
                fTransaction.replace(R.id.ly_job_wanted, fg2);
                break;
            default:
                break;
        }
        fTransaction.commit();
    }


}
