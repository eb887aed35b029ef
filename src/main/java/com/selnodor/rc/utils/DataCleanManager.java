/*
 * Deletes everything inside the app's internal and external cache directories and keeps the
 * directories themselves.
 */
package com.selnodor.rc.utils;

import android.content.Context;

import java.io.File;

/**
 * 清理应用缓存
 */
public class DataCleanManager {

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        // A subdirectory is emptied first because File.delete fails on a non-empty directory;
        // failed deletions are ignored.
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
