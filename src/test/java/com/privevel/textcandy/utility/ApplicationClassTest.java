/*
 * Checks what starting the application, which Robolectric does before the test, leaves behind. The
 * template, templates and cache folders must exist, and StorageHelper must point at the templates
 * folder. The image loader must be initialised with in-memory caching and the app's placeholder,
 * with the watermark key set and the sticker list empty.
 */
package com.privevel.textcandy.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApplicationClassTest {

    @Test
    public void onCreateMakesStorageFoldersAndConfiguresImageLoader() {
        // The cast works only because the application Robolectric creates is ApplicationClass.
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();

        assertTrue(new File(app.getFilesDir(), "template").isDirectory());
        assertTrue(new File(app.getExternalFilesDir(null), "templates").isDirectory());
        assertTrue(new File(app.getExternalFilesDir(null), "cache").isDirectory());
        assertEquals(new File(app.getExternalFilesDir(null), "templates").getAbsolutePath(),
                StorageHelper.getTemplatesPath());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(app.getDisplayOptions());
        assertTrue(app.getDisplayOptions().isCacheInMemory());
        assertEquals(app.getPlaceholderDrawable(),
                app.getDisplayOptions().getImageOnLoading(app.getResources()));
        assertEquals("remove_watermark", app.getRemoveWatermarkKey());
        assertTrue(app.getStickerNames().isEmpty());
    }
}
