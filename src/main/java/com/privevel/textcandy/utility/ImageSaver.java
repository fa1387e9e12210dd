package com.privevel.textcandy.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves the finished picture to the shared pictures collection and shares it.
 */
public class ImageSaver {

    /**
     * Saves the bitmap as a PNG under Pictures/folderName and returns its content Uri, or null
     * when it cannot be saved.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String folderName, String fileName) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName);
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
                return uri;
            }
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
            dir.mkdirs();
            File file = new File(dir, fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the image with ACTION_SEND through the launcher. A package name (or prefix, such as
     * "com.facebook") sends it straight to the first matching share target; with none, or no match,
     * the user picks an app from the chooser.
     */
    public static void shareImage(Uri imageUri, Activity activity, String packageName, String mimeType, ActivityResultLauncher<Intent> launcher) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(share, 0)) {
                if (info.activityInfo.packageName.startsWith(packageName)) {
                    share.setPackage(info.activityInfo.packageName);
                    launcher.launch(share);
                    return;
                }
            }
        }
        launcher.launch(Intent.createChooser(share, "Share image via"));
    }
}
