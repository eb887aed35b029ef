/*
 * Bound service that downloads an APK through the system DownloadManager and then opens the
 * package installer on it. A client binds, gets a DownBinder and calls startDownload with a URL;
 * the file is always written under the app's external Downloads directory with one fixed name. A
 * receiver registered in onCreate and unregistered in onDestroy waits for the download-complete
 * broadcast. It then builds an install intent whose URI form depends on the Android version and,
 * on Android O and later, on whether the app may request installs.
 */
package com.selnodor.rc.server;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

public class DownloadService extends Service {

    /**
     * Lives from onCreate to onDestroy; it must be unregistered with the same instance that was
     * registered.
     */
    private DownloadFinishReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver=new DownloadFinishReceiver();
        registerReceiver(mReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder each bind; it holds no state of its own and works through the enclosing
        // service.
        return new DownBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    public class DownBinder extends Binder{
        public  void startDownload(String url){
            // An earlier file with the same name is deleted first, so the new download is written
            // to the exact name the receiver later opens.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "2131492924.apk");
            if (file.exists()){
                file.delete();
            }
            DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));
            request.setDestinationUri(Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"2131492924.apk")));
            DownloadManager downloadManager= (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // enqueue returns immediately; completion is reported only through the
            // ACTION_DOWNLOAD_COMPLETE broadcast.
            downloadManager.enqueue(request);
        }
    }
    private class DownloadFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // The intent is started from a Service context, which has no activity task, so
            // NEW_TASK is needed.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O on, installing needs the user's per-app unknown-sources
                    // permission.
                    boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                    if (hasInstallPermission) {
                        Uri apkUri = FileProvider.getUriForFile(DownloadService.this, getApplication().getPackageName(), new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "2131492924.apk"));
                        // Lets the installer read the content URI, which it could not open
                        // otherwise.
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            Uri selfPackageUri = Uri.parse("package:" + getPackageName());
                            Intent intentPermission = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, selfPackageUri);
                            intentPermission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Opens this app's unknown-sources settings page; a failure to launch
                            // it is ignored and the toast below still shows.
                            startActivity(intentPermission);
                        } catch (Exception e) {
                        }
                        Toast.makeText(context, "需要打开允许来自此来源，请开启此权限", Toast.LENGTH_LONG).show();
                        // Returns without starting the installer, so the user must trigger the
                        // download again after granting the permission.
                        return;
                    }
                }else {
                    Uri apkUri = FileProvider.getUriForFile(DownloadService.this, getApplication().getPackageName(), new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "2131492924.apk"));
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                }
            } else {
                // Below Android N a plain file URI works.
                installIntent.setDataAndType(Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "2131492924.apk")), "application/vnd.android.package-archive");
            }
            startActivity(installIntent);
        }
    }
}
