package com.privevel.textcandy.gpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GPUImageViewTest {

    @Test
    public void saveImageWritesThePngAndReportsOnTheMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GPUImageView view = new GPUImageView(app, null);
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        view.setImage(picture);
        File out = new File(app.getCacheDir(), "GPU_Temp.png");
        List<String> calls = new ArrayList<>();

        view.saveImage(out.getAbsolutePath(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onSaveStarted() {
                calls.add("started main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onSaved(String path) {
                calls.add("saved main=" + (Looper.myLooper() == Looper.getMainLooper()) + " " + path);
            }
        });
        for (int i = 0; i < 100 && calls.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("started main=true", calls.get(0));
        assertEquals("saved main=true " + out.getAbsolutePath(), calls.get(1));
        Bitmap saved = BitmapFactory.decodeFile(out.getAbsolutePath());
        assertEquals(4, saved.getWidth());
        assertTrue(saved.getPixel(3, 2) == Color.RED);
    }
}
