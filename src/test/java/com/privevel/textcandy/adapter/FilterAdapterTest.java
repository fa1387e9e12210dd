/*
 * Builds the filter strip the way the editor does and gives FilterAdapter a real PNG on disk. It
 * then checks that every row gets its label and a thumbnail of that picture, and that a click
 * reports the row position. Native graphics mode gives real bitmap pixels, so the thumbnail colour
 * can be read back. Thumbnails arrive after the first layout, so the test polls the main looper
 * before it reads them.
 */
package com.privevel.textcandy.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.model.TextureItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterAdapterTest {

    @Test
    public void listsTheFilterAssetsWithThumbnailsAndReportsClicks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The strip's list as the editor builds it: "Original", then every filter asset.
        List<String> files = Arrays.asList(app.getAssets().list("filter"));
        // Guards the asset folder that the strip is built from; the later label check follows the
        // order in which list() returns the files.
        assertTrue(files.containsAll(Arrays.asList("blf45.acv", "warm.png")));
        List<TextureItem> items = new ArrayList<>();
        // Row 0 is the unfiltered picture; every other row carries its asset path under filter/.
        items.add(new TextureItem("Original", null, null));
        for (String file : files) {
            items.add(new TextureItem("filter/" + file, null, null));
        }
        File picture = new File(app.getCacheDir(), "picture.png");
        // A solid 40 by 40 picture in one known colour, so any single thumbnail pixel can stand
        // for the whole image.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FilterAdapter adapter = new FilterAdapter(app, items);
        List<Integer> clicks = new ArrayList<>();
        adapter.setOnFilterClickListener(clicks::add);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        // The image path is set after the adapter is attached. Idling the looper lets whatever
        // that posts reach the list before layout.
        adapter.setImagePath(picture.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        // At 2000 pixels wide, every row of the horizontal strip is laid out, which the child
        // count then confirms.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 300);

        assertEquals(items.size(), list.getChildCount());
        // Up to 100 rounds of 50 ms gives the thumbnails about five seconds. Sleeping lets
        // background work run, and idling runs what it posts back to the main thread.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows after the first are labelled F plus their position, not by file name.
            assertEquals(i == 0 ? "Original" : "F" + i,
                    ((TextView) row.findViewById(R.id.textViewFilterName)).getText().toString());
            BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView)).getDrawable();
            assertNotNull("row " + i, thumbnail);
            // OR-ing in full alpha compares only the colour channels. Every row, Original or
            // filtered, must keep the source colour.
            assertEquals(0xFF3366CC, thumbnail.getBitmap().getPixel(5, 5) | 0xFF000000);
        }
        // Clicking the third child reports position 2 and nothing else.
        list.getChildAt(2).performClick();
        assertEquals(Arrays.asList(2), clicks);
    }
}
