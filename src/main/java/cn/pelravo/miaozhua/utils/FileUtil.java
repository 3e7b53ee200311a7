/*
 * Static helper that is never instantiated. Its one method returns null for a null Uri, for a
 * query that yields no cursor, or for a result with no rows.
 */
package cn.pelravo.miaozhua.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtil {
    private FileUtil() {

    }

    /**
     * 由相册返回的 Uri 得到图片的绝对路径：file Uri 取其路径，content Uri 查询其 DATA 列
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any scheme other than file, content included, goes through this query. A result without
        // the DATA column makes getColumnIndexOrThrow throw IllegalArgumentException.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
