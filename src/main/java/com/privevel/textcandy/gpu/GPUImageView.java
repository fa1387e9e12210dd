package com.privevel.textcandy.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * GPUImage's view with the project's additions: refresh, saveImage to a PNG file and the
 * image-set listener.
 */
public class GPUImageView extends jp.co.cyberagent.android.gpuimage.GPUImageView {

    private OffscreenGpuImage.GpuImageSetListener imageSetListener;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        requestRender();
    }

    public void setOnGPUImageSet(OffscreenGpuImage.GpuImageSetListener listener) {
        imageSetListener = listener;
    }

    @Override
    public void setImage(File file) {
        super.setImage(file);
        if (imageSetListener != null) {
            imageSetListener.onImageSet();
        }
    }

    /**
     * Writes the picture with the current filter applied to path as a PNG on a worker thread;
     * onSaved is reported on the main thread once the file is written.
     */
    public void saveImage(final String path, final OnPictureSavedListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        listener.onSaveStarted();
        new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(path)) {
                Bitmap bitmap = getGPUImage().getBitmapWithFilterApplied();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                mainHandler.post(() -> listener.onSaved(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    public interface OnPictureSavedListener {
        void onSaveStarted();

        void onSaved(String path);
    }
}
