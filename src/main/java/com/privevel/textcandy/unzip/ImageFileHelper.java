/*
 * Runs a zip4j extraction of an UnzipTask's archive on a new thread and posts the start and result
 * callbacks to the main looper through one handler.
 */
package com.privevel.textcandy.unzip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.lingala.zip4j.ZipFile;

import java.io.File;

/**
 * Unpacks downloaded sticker packs off the main thread.
 */
public class ImageFileHelper {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageFileHelper(Context context) {
    }

    /**
     * Reports onStart, then onSuccess(task) or onFailure (broken zip, wrong or missing password),
     * all on the main thread.
     */
    public void extract(final UnzipTask task) {
        final UnzipListener listener = task.getListener();
        // Posted rather than called directly, so it runs on a later turn of the main loop even
        // when extract is called on the main thread. It still runs before the result, which is
        // posted later to the same handler.
        mainHandler.post(listener::onStart);
        new Thread(() -> {
            boolean success;
            try {
                char[] password = task.getPassword() == null ? null : task.getPassword().toCharArray();
                // Extracts into destinationDir/folderName, so dir "/files" with folder "pack1"
                // gives "/files/pack1".
                new ZipFile(task.getZipPath(), password).extractAll(new File(task.getDestinationDir(), task.getFolderName()).getAbsolutePath());
                if (task.isDeleteZip()) {
                    // The zip is removed only after a successful extraction. The result of delete
                    // is ignored, so a failed delete still counts as success.
                    new File(task.getZipPath()).delete();
                }
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            final boolean done = success;
            mainHandler.post(() -> {
                if (done) {
                    listener.onSuccess(task);
                } else {
                    listener.onFailure();
                }
            });
        }).start();
    }
}
