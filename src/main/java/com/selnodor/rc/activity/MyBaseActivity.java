/*
 * Empty FragmentActivity subclass; UmengPrivacyPolicyActivity extends it.
 */
package com.selnodor.rc.activity;

import android.support.v4.app.FragmentActivity;

public class MyBaseActivity extends FragmentActivity {
}
