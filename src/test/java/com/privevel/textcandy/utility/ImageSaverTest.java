package com.privevel.textcandy.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaverTest {

    @Test
    public void saveBitmapStoresAPngInThePicturesCollection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = ImageSaver.saveBitmap(context, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "TextCandy", "TextCandy_1.png");
        assertNotNull(uri);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals(30, BitmapFactory.decodeStream(in).getWidth());
        }
    }
}
