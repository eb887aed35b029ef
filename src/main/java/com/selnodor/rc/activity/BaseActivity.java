/*
 * AppCompat base activity with one lazily created progress dialog that showProgress reuses on
 * every call and does not show while the activity is finishing. removeProgress dismisses it, and
 * onDestroy calls removeProgress so the dialog does not outlive the activity. A short-toast helper
 * is included.
 */
package com.selnodor.rc.activity;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void removeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToastShort(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        removeProgress();
        super.onDestroy();
    }
}
