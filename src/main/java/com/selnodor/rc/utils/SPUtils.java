/*
 * Stores and reads single values in the private preferences file named by FILE_NAME. The typed
 * SharedPreferences call is chosen from the runtime type of the value or default passed in. Every
 * method reopens the file by that name, so all callers share one store whatever Context they pass.
 * Every write is committed synchronously.
 */
package com.selnodor.rc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtils {
    // 保存在手机里面的文件名
    public static final String  FILE_NAME = "tianqi_sp";

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法,默认保存在包名下的"tianqi_sp"文件中
     *
     * @param context
     * @param key
     * @param object
     */
    public static void put(Context context, String key, Object object) {
        //这里可以不用再创建文件名，可以直接在获取SharedPreferences中创建文件名，自动创建
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Types are checked in the order Boolean, Float, Integer, Long. Any other value, null
        // included, goes through putString, so callers pass one of those four types or a String.
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, (String) object);
        }
        // commit writes on the calling thread before returning; its success flag is ignored.
        editor.commit();
    }

    /**
     * @param context
     * @param key
     * @param defaultObject
     * @return 得到保存数据的方法，我们根据默认值到底是什么类型来保存当前它的类型，给他设置默认值，然后调用相应的取值方法
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        // The default picks the getter, so it must match the stored type. SharedPreferences throws
        // ClassCastException when a key saved as Integer is read with a String default. For
        // example, get(ctx,"siteposition",0) returns an Integer that callers cast back.
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        }
        // A null default, or one of another type such as Double, returns null without reading the
        // file.
        return null;
    }

    /**
     * 移除某一个键值对
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 获得所有键值对
     *
     * @param context
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        // The map holds every key in the file with its stored boxed value.
        return sp.getAll();
    }
    /**
     * 清除所有数据
     *
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        // Removes every key in the file, including ones written by other callers of this class.
        editor.commit();
    }


    /**
     * 查询某个key是否存在
     *
     * @param context
     * @param key
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.contains(key);
    }
}
