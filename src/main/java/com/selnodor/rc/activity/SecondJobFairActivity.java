/*
 * Shows one of two fragments in a single container, switched by two tab-like text views. A tap
 * clears both selected states, marks the tapped view, and replaces the container's content with
 * that view's fragment. Each fragment is created on first use and then reused. The simulated click
 * in onCreate opens the first tab.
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
import com.selnodor.rc.fragment.RecentJobFragment;
import com.selnodor.rc.fragment.RecordJobFragment;
import com.selnodor.rc.utils.ActivityCollectorUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//二级招聘会，主页  招聘会之下的招聘会

@ContentView(R.layout.activity_job_fair)
public class SecondJobFairActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Shared container that both fragments replace into.
	 */
	@ViewInject(R.id.ly_collect_concern)
	private FrameLayout ly_collect_concern;
	@ViewInject(R.id.tv_collect)
	private TextView tv_collect;
	@ViewInject(R.id.tv_concern)
	private TextView tv_concern;
	@ViewInject(R.id.tv_buleback)
	private ImageView tv_buleback;
	private FragmentManager fManager;
	private RecentJobFragment fg1;
	private RecordJobFragment fg2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		ActivityCollectorUtil.addActivity(this);
		fManager = getSupportFragmentManager();
		tv_buleback.setOnClickListener(this);
		tv_collect.setOnClickListener(this);
		tv_concern.setOnClickListener(this);
		// Simulates a tap so the first fragment shows on open; it has to come after the listeners
		// are set.
		tv_collect.performClick();
	}
	/**
	 * 将所有的选中状态置为false
     */
	private void setSelected() {
		tv_collect.setSelected(false);
		tv_concern.setSelected(false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollectorUtil.removeActivity(this);
	}
	@Override
	public void onClick(View v) {
		// A transaction is begun for every click, the back button included, and committed after
		// the switch.
		FragmentTransaction fTransaction = fManager.beginTransaction();
		switch (v.getId()) {
			case R.id.tv_buleback:
				finish();
				break;
			case R.id.tv_collect:
				setSelected();
				tv_collect.setSelected(true);
				// Cached in a field so repeated taps reuse the same fragment instance.
				if (fg1 == null) {
					fg1 = new RecentJobFragment();
				}
				fTransaction.replace(R.id.ly_collect_concern,fg1);
				break;
			case R.id.tv_concern:
				setSelected();
				tv_concern.setSelected(true);
				if (fg2 == null) {
					fg2 = new RecordJobFragment();
				}
				fTransaction.replace(R.id.ly_collect_concern,fg2);
				break;
		}
		fTransaction.commit();
	}
}
