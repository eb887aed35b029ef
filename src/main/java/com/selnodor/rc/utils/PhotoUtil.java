/*
 * Turns a picked Uri into a readable file path. File Uris return their path directly. Document
 * Uris are mapped by provider authority to a MediaStore or downloads query, and other content Uris
 * are queried for the _data column. When no readable path results, the content is copied into the
 * cache directory and the path of that copy is returned.
 */
package com.selnodor.rc.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoUtil {

    /**
     * 图库返回的Uri转为文件路径
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        String path = null;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // Returns straight away and skips both the readability check and the copy fallback.
            return uri.getPath();
        } else if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form type:id, for example image:42, which splits into "image"
            // and "42".
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Maps only the primary volume; other volumes leave path null and fall through
                    // to the copy.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1)
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    break;
                case "com.android.providers.downloads.documents":
                    // An id with the raw: prefix already holds a path, which is returned without
                    // the readability check.
                    if (docId.startsWith("raw:")) return docId.substring(4);
                    // A non-numeric id throws NumberFormatException and leaves path null, so the
                    // copy handles it.
                    try {
                        path = getDataColumn(context, ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                case "com.android.providers.media.documents":
                    // Types other than video or audio use the images table, and the last part of
                    // the id is matched against _id.
                    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    if ("video".equals(split[0])) contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    else if ("audio".equals(split[0])) contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    path = getDataColumn(context, contentUri, "_id=?", new String[]{split[split.length - 1]});
                    break;
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        }
        // A path found in the index that cannot be read still goes to the copy.
        if (path != null && new File(path).canRead()) return path;
        return copyToCache(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Query errors are swallowed and give null, which sends the caller to the copy.
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    // 无法得到可读路径时(如Android 10分区存储)，复制到缓存目录
    private static String copyToCache(Context context, Uri uri) {
        // The timestamp gives each copy its own name; nothing here deletes old copies.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
