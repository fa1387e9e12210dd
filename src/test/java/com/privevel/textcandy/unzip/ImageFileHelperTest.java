/*
 * Builds sticker packs with zip4j, feeds them to ImageFileHelper.extract, and records which
 * UnzipListener callbacks fire and in what order. A plain pack, and an AES-locked pack opened with
 * the right password, should end in success and leave th_01.png in a folder named after the task.
 * A wrong password, and a file that is not a zip, should end in failure. All packs and output
 * folders live in the sticker directory from AssetStore.
 */
package com.privevel.textcandy.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.privevel.textcandy.utility.AssetStore;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageFileHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File stickerDir = AssetStore.getStickerDirectory(context);

    @Test
    public void extractsPacksWithAndWithoutPasswordAndReportsBrokenOnes() throws Exception {
        assertEquals("[start, success plain]", unzip(makePack("plain.zip", null), "plain", null));
        assertTrue(new File(stickerDir, "plain/th_01.png").isFile());

        File locked = makePack("locked.zip", "secret");
        // The wrong password is paired with folder "wrong", so the next line can check that a
        // failed extraction leaves no image behind.
        assertEquals("[start, failure]", unzip(locked, "wrong", "guess"));
        assertFalse(new File(stickerDir, "wrong/th_01.png").exists());
        assertEquals("[start, success locked]", unzip(locked, "locked", "secret"));
        assertTrue(new File(stickerDir, "locked/th_01.png").isFile());

        File broken = new File(stickerDir, "broken.zip");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a zip".getBytes());
        }
        assertEquals("[start, failure]", unzip(broken, "broken", null));
    }

    private File makePack(String name, String password) throws Exception {
        // The entry holds three arbitrary bytes under a .png name; each call rewrites the same
        // cache file before zipping it.
        File image = new File(context.getCacheDir(), "th_01.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        ZipParameters parameters = new ZipParameters();
        if (password != null) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
        }
        File zip = new File(stickerDir, name);
        new ZipFile(zip, password == null ? null : password.toCharArray()).addFile(image, parameters);
        return zip;
    }

    private String unzip(File zip, String folder, String password) throws Exception {
        List<String> events = new ArrayList<>();
        // The listener only appends labels, so the returned string lists the callbacks in the
        // order they ran.
        new ImageFileHelper(context).extract(new UnzipTask(folder, zip.getAbsolutePath(), stickerDir.getAbsolutePath(), password, false, new UnzipListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onFailure() {
                events.add("failure");
            }

            @Override
            public void onSuccess(UnzipTask task) {
                events.add("success " + task.getFolderName());
            }
        }));
        // Waits at most 100 rounds of 50 ms, about five seconds, for start plus one outcome. Each
        // round idles the main looper so callbacks posted to it run. If fewer than two arrive, the
        // returned string shows only what did and the caller's assertion fails.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events.toString();
    }
}
