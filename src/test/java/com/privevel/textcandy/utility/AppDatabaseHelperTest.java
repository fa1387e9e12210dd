/*
 * Exercises AppDatabaseHelper against the colours and fonts that QuotesLoader supplies as
 * defaults, and against rows written straight into its sticker table. Colours must come back
 * newest first and shrink by one on delete. Fonts must come back in seed order until
 * updateFontOrder assigns new order values. Stickers are looked up by category name.
 */
package com.privevel.textcandy.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.privevel.textcandy.model.ColorItem;
import com.privevel.textcandy.model.IdNamePair;
import com.privevel.textcandy.model.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDatabaseHelper db = new AppDatabaseHelper(context);

    @Test
    public void seededColoursComeBackNewestFirstAndCustomColoursCanBeDeleted() {
        ArrayList<ColorItem> defaults = new QuotesLoader(context).getDefaultColors();
        db.insertColors(defaults);
        // The two inserts differ in their last two arguments; the asserts below show the second is
        // the only custom colour and the first reads back with type 1.
        db.insertColor(new ColorItem(0L, "#FFFFFF", 0, 1));
        long id = db.insertColor(new ColorItem(0, "#123456", 1, 0));

        assertEquals(defaults.size() + 2, db.countColors());
        List<ColorItem> all = db.getColors();
        // Newest first: the last insert leads, the white colour inserted before it comes second,
        // and the first seeded default ends the list.
        assertEquals("#123456", all.get(0).getColorCode());
        assertEquals(1, all.get(1).getType());
        assertEquals(defaults.get(0).getColorName(), all.get(all.size() - 1).getColorName());
        assertEquals(1, db.getCustomColors().size());

        // Deletes by the id insertColor returned for the custom colour, which leaves the seeded
        // defaults and the white colour in place.
        db.deleteColor(new ColorItem(id, "#123456", 1, 0));
        assertTrue(db.getCustomColors().isEmpty());
        assertEquals(defaults.size() + 1, db.countColors());
    }

    @Test
    public void fontsAreSeededFromTheAssetsAndKeepANewOrder() {
        ArrayList<IdNamePair> defaults = new QuotesLoader(context).getDefaultFonts();
        assertTrue(defaults.size() > 2);
        db.insertFonts(defaults);
        List<IdNamePair> fonts = db.getFonts();
        assertEquals(defaults.size(), db.countFonts());
        assertEquals(defaults.get(0).getName(), fonts.get(0).getName());

        int n = fonts.size();
        int[] ids = new int[n];
        int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            ids[i] = fonts.get(i).getId();
            // Order values run from n down to 1, so with three fonts they get 3, 2, 1, and sorting
            // by order turns the list around.
            order[i] = n - i;
        }
        db.updateFontOrder(ids, order);
        List<IdNamePair> reordered = db.getFonts();
        assertEquals(fonts.get(n - 1).getName(), reordered.get(0).getName());
        assertEquals(fonts.get(0).getName(), reordered.get(n - 1).getName());
    }

    @Test
    public void stickersAreListedByCategory() {
        addSticker("Design", "th_a.png");
        addSticker("Design", "th_b.png");
        // An apostrophe in the category name checks that lookup by name copes with a quote in the
        // value.
        addSticker("Rock'n roll", "th_c.png");

        List<ProductInfo> design = db.getStickers("Design");
        assertEquals(2, design.size());
        // The asserts here show sticker_image comes back as the description and sku as the icon
        // URL.
        assertEquals("th_a.png", design.get(0).getDescription());
        assertEquals("sku_Rock'n roll", db.getStickers("Rock'n roll").get(0).getIconUrl());
        assertTrue(db.getStickers("None").isEmpty());
    }

    private void addSticker(String category, String image) {
        ContentValues values = new ContentValues();
        values.put("sticker_name", category);
        values.put("sticker_background", "bg");
        values.put("sticker_image", image);
        values.put("is_paid", "0");
        values.put("is_all_removed", "0");
        values.put("sku", "sku_" + category);
        // Writes the row straight into sticker_master, so the column names here must match that
        // table's schema.
        db.getWritableDatabase().insert("sticker_master", null, values);
    }
}
