/*
 * Draws a 400×300 image whose middle 300 columns are blue and whose outer 50-column strips are
 * red. It saves that image and a 50×50 square under the templates path, then checks what
 * StorageHelper.createThumbnail gives for each.
 */
package com.privevel.textcandy.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode keeps real pixel data through setPixel, PNG compression and decoding, which
 * the colour check below depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageHelperTest {

    @Test
    public void createThumbnailCropsTheCentreOfAWideImageAndKeepsASquareOne() throws Exception {
        new StorageHelper(RuntimeEnvironment.getApplication());
        Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        for (int x = 50; x < 350; x++) {
            for (int y = 0; y < 300; y++) {
                wide.setPixel(x, y, Color.BLUE);
            }
        }
        File source = new File(StorageHelper.getTemplatesPath(), "wide.png");
        File square = new File(StorageHelper.getTemplatesPath(), "square.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(square)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        File thumb = StorageHelper.createThumbnail(source.getAbsolutePath());
        assertTrue(thumb.getName().startsWith("Thumb_"));
        Bitmap result = BitmapFactory.decodeFile(thumb.getAbsolutePath());
        assertEquals(150, result.getWidth());
        assertEquals(150, result.getHeight());
        int corner = result.getPixel(2, 2);
        // A 150×150 result with a blue corner shows the centred 300×300 square was kept; a crop
        // from the left edge would put red at (2,2). The loose bounds allow for blur from scaling.
        assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 60);

        // A square source gets its own path back rather than a new Thumb_ file.
        assertEquals(square.getAbsolutePath(), StorageHelper.createThumbnail(square.getAbsolutePath()).getAbsolutePath());
    }
}
