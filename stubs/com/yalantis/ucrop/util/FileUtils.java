/*
 * Stand-in for uCrop's FileUtils (com.yalantis.ucrop.util), which no registry reachable here
 * serves. Own code, written from the app's call: the file path behind a Uri, or null.
 */
package com.yalantis.ucrop.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    /** A file Uri gives its path; a content Uri its provider's data column, when it has one. */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    return column >= 0 ? cursor.getString(column) : null;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
