package com.privevel.textcandy.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;

/**
 * Saves and shares the finished image.
 */
public class ImageSaver {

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
