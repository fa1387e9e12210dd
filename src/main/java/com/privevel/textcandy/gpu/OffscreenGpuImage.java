package com.privevel.textcandy.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The off-screen GPUImage the filter strip renders its thumbnails with, under the names the
 * project calls.
 */
public class OffscreenGpuImage extends GPUImage {

    public OffscreenGpuImage(Context context) {
        super(context);
    }

    public Bitmap getFilteredBitmap(Bitmap bitmap) {
        return getBitmapWithFilterApplied(bitmap);
    }

    public void release() {
        deleteImage();
    }

    /** Told by GPUImageView when a picture has been set on it. */
    public interface GpuImageSetListener {
        void onImageSet();
    }
}
