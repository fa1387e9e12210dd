package com.privevel.textcandy.gpu;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Host rendering stand-in: OpenGL ES does not run under Robolectric, so this shadow of GPUImage
 * (registered for every test and the app start in robolectric.properties) hands back the picture
 * unfiltered instead of rendering it, and never reaches EGL; on screen, the view shows the picture
 * it is given, unfiltered, stretched to the view's size. Before GPUImage's real constructor runs it
 * makes the device report OpenGL ES 2, which that constructor checks.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    @RealObject
    private GPUImage realImage;

    @Implementation
    protected void __constructor__(Context context) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
        Shadow.invokeConstructor(GPUImage.class, realImage, ClassParameter.from(Context.class, context));
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        Shadow.directlyOn(realImage, GPUImage.class, "setImage", ClassParameter.from(Bitmap.class, bitmap));
        GLSurfaceView view = ReflectionHelpers.getField(realImage, "glSurfaceView");
        if (view != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        return bitmap;
    }
}
