/*
 * Reads the device location through one process-wide LocationManager. getLngAndLat picks GPS, else
 * network, hands the last known fix to the caller's listener at once, registers for updates every
 * 2 s or 1 m, and returns that fix as "longitude,latitude". Later fixes reach the same caller
 * through the shared locationListener until removeListener unregisters it and drops the caller's
 * listener.
 */
package com.selnodor.rc.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GPSUtils {
    private static GPSUtils instance;
    private LocationManager locationManager;
    private OnLocationResultListener mOnLocationListener;

    private GPSUtils(Context context) {
        // Only the LocationManager is kept, taken from the application context, so no activity
        // passed to getInstance is held.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static GPSUtils getInstance(Context context) {
        // The first caller's context creates the instance; contexts passed later are ignored.
        if (instance == null) {
            instance = new GPSUtils(context);
        }
        return instance;
    }

    /**
     * 获取经纬度，返回 "lng,lat"，没有定位时返回 ""
     */
    @SuppressLint("MissingPermission")
    public String getLngAndLat(OnLocationResultListener onLocationResultListener) {
        // Each call replaces the previous caller's listener, so only the latest caller receives
        // fixes.
        mOnLocationListener = onLocationResultListener;
        String provider;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            // With neither provider enabled, nothing is registered and the listener is never
            // called.
            return "";
        }
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null && mOnLocationListener != null) {
            mOnLocationListener.onLocationResult(location);
        }
        locationManager.requestLocationUpdates(provider, 2000, 1, locationListener);
        // The returned string comes from the last known fix only, e.g. longitude 108.32 and
        // latitude 22.82 give "108.32,22.82"; with no fix yet it is "" even though updates were
        // requested.
        return location == null ? "" : location.getLongitude() + "," + location.getLatitude();
    }

    /**
     * 停止定位并释放回调
     */
    public void removeListener() {
        locationManager.removeUpdates(locationListener);
        mOnLocationListener = null;
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mOnLocationListener != null) {
                mOnLocationListener.OnLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public interface OnLocationResultListener {
        void onLocationResult(Location location);

        void OnLocationChange(Location location);
    }
}
