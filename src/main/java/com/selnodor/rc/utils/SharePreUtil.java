/*
 * Instance wrapper over one SharedPreferences and one Editor created with it. It gives typed
 * setValue and getValue overloads for boolean, float, int, long and String. Each setter commits at
 * once. Each int resId overload turns the resource id into a string key through the stored Context
 * and delegates to the string-key version, so both reach the same entry. The constructors choose
 * the default preferences, a named private file, or a given instance.
 */
package com.selnodor.rc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePreUtil {
    /**
     * Used only to turn string resource ids into keys.
     */
    private Context context;

    private SharedPreferences sp = null;
    /**
     * One editor is reused for every write, and every write commits immediately, so changes never
     * pile up between calls.
     */
    private SharedPreferences.Editor edit = null;

    public SharePreUtil(Context context, SharedPreferences preference) {
        this.context = context;

        sp = preference;
        edit = preference.edit();
    }

    public SharePreUtil(Context context) {
        this(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public SharePreUtil(Context context, String sharedPreferencesName) {
        this(context, context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE));
    }

    public void setValue(String key, boolean value) {
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * The key is the text of string resource resId. An id whose string is "sound" reads and writes
     * the same entry as setValue("sound", ...).
     */
    public void setValue(int resId, boolean value) {
        setValue(context.getString(resId), value);
    }

    public void setValue(String key, float value) {
        edit.putFloat(key, value);
        edit.commit();
    }

    public void setValue(int resId, float value) {
        setValue(context.getString(resId), value);
    }

    public void setValue(String key, int value) {
        edit.putInt(key, value);
        edit.commit();
    }

    public void setValue(int resId, int value) {
        setValue(context.getString(resId), value);
    }

    public void setValue(String key, long value) {
        edit.putLong(key, value);
        edit.commit();
    }

    public void setValue(int resId, long value) {
        setValue(context.getString(resId), value);
    }

    public void setValue(String key, String value) {
        edit.putString(key, value);
        edit.commit();
    }

    public void setValue(int resId, String value) {
        setValue(context.getString(resId), value);

    }

    /**
     * Reads go straight to sp, not the editor. A value of another type stored under the key makes
     * the SharedPreferences getter throw ClassCastException.
     */
    public boolean getValue(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public boolean getValue(int resId, boolean defValue) {
        return getValue(context.getString(resId), defValue);
    }

    public float getValue(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }

    public float getValue(int resId, float defValue) {
        return getValue(context.getString(resId), defValue);
    }

    public int getValue(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public int getValue(int resId, int defValue) {
        return getValue(context.getString(resId), defValue);
    }

    public long getValue(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public long getValue(int resId, long defValue) {
        return getValue(context.getString(resId), defValue);
    }

    public String getValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public String getValue(int resId, String defValue) {
        return getValue(context.getString(resId), defValue);
    }

    public void remove(String keyName) {
        edit.remove(keyName);
        edit.commit();
    }
    public void clear() {
        // Clears every key in this preferences file, not only those written through this wrapper.
        edit.clear();
        edit.commit();
    }
}
