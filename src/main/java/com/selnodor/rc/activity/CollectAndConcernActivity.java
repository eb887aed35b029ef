/*
 * Switches a frame container between two tabs, one showing a CollectFragment and the other a
 * ConcernFragment. Each fragment is created on its tab's first click and reused afterwards. Every
 * click opens a transaction, replaces the container's content with the chosen fragment and
 * commits. onCreate simulates a click on the collect tab, so it is the tab shown first.
 */
package com.selnodor.rc.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnodor.rc.R;
import com.selnodor.rc.fragment.CollectFragment;
import com.selnodor.rc.fragment.ConcernFragment;
import com.selnodor.rc.utils.ActivityCollectorUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_collect_concern)
public class CollectAndConcernActivity extends FragmentActivity {

    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;

    @ViewInject(R.id.tv_collect)
    private TextView tv_collect;

    @ViewInject(R.id.tv_concern)
    private TextView tv_concern;

    @ViewInject(R.id.ly_collect_concern)
    private FrameLayout ly_collect_concern;

    private CollectFragment fg1;
    private ConcernFragment fg2;

    /**
     * The support manager is needed because both fragments are support-library fragments hosted by
     * a FragmentActivity.
     */
    private FragmentManager fManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        fManager = getSupportFragmentManager();
        // Goes through the xUtils click binding into attestationOnClick, so injection must already
        // be done.
        tv_collect.performClick();

        ActivityCollectorUtil.addActivity(this);
    }

    /**
     * Clears both tabs first so exactly one tab stays highlighted after each switch.
     */
    private void setSelected() {
        tv_collect.setSelected(false);
        tv_concern.setSelected(false);
    }

    @Event(value = {R.id.tv_buleback, R.id.tv_collect, R.id.tv_concern,}, type = View.OnClickListener.class)
    private void attestationOnClick(View view) {
        FragmentTransaction transaction = fManager.beginTransaction();
        switch (view.getId()) {
            case R.id.tv_buleback:  //返回按钮
                finish();
                break;
            case R.id.tv_collect:
                setSelected();
                tv_collect.setSelected(true);
                // Kept in a field so switching back reuses the same fragment instance rather than
                // creating another.
                if (fg1 == null) {
                    fg1 = new CollectFragment();
                }
                transaction.replace(R.id.ly_collect_concern, fg1);
                break;
            case R.id.tv_concern:
                setSelected();
                tv_concern.setSelected(true);
                if (fg2 == null) {
                    fg2 = new ConcernFragment();
                }
                transaction.replace(R.id.ly_collect_concern, fg2);
                break;
        }
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
