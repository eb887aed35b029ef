/*
 * Application subclass that, on creation, stores the application context and itself in static
 * fields and initialises xUtils. It also reads login tokens from the user stored through DBHelper,
 * checks whether storage can be read, and keeps a resume id in memory only.
 */
package com.selnodor.rc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.selnodor.rc.utils.DBHelper;

import org.xutils.x;

public class MyApp extends Application {
    public static Context context;
    public static MyApp mInstance;
    private String registrationID;
    private String resume_id;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mInstance = this;
        x.Ext.init(this);
    }

    /**
     * 用户同意隐私政策后再初始化第三方SDK
     */
    public void setting(Activity activity) {
    }

    public String getRegistrationID() {
        return registrationID;
    }

    public String getToken() {
        return DBHelper.getInstance().getToken();
    }

    public String getAccess_token() {
        com.selnodor.rc.beans.LUser user = DBHelper.getInstance().getLuser();
        // When no user is stored, this returns null instead of failing.
        return user == null ? null : user.getAccess_token();
    }

    public Boolean getApp_power() {
        // True only while READ_EXTERNAL_STORAGE is currently granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public String getResume_id() {
        return resume_id;
    }

    public void setResume_id(String resume_id) {
        this.resume_id = resume_id;
    }
}
