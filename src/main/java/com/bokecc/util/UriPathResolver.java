/*
 * Singleton that turns the Uri in an Intent's data into a filesystem path. A file Uri gives its
 * path directly, a content Uri is looked up through the ContentResolver, and any other scheme
 * gives null.
 */
package com.bokecc.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 把选图返回的 Uri 换成本地文件路径
 */
public final class UriPathResolver {

    public static final UriPathResolver INSTANCE = new UriPathResolver();

    private UriPathResolver() {
    }

    /**
     * file:// 直接取路径；content:// 向内容提供者查询文件路径列；取不到时返回 null
     */
    public String resolvePath(Context context, Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // Only the MediaStore DATA column is requested, so column index 0 below is that column.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor yields null, and the finally block closes the cursor even if reading
            // throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
