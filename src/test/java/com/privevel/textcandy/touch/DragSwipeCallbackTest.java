/*
 * Runs under Robolectric with a plain Activity hosting a RecyclerView, so the callback gets real
 * view holders. It builds three fonts and hands the same list to FontOrderAdapter and to the test.
 * It then checks that DragSwipeCallback starts with long-press drag off, reports up/down drag and
 * start/end swipe flags, and that a move swaps entries in that shared list.
 */
package com.privevel.textcandy.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.adapter.FontOrderAdapter;
import com.privevel.textcandy.model.IdNamePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DragSwipeCallbackTest {

    @Test
    public void dragSwapsFontsInTheSharedListOnlyWhenEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<IdNamePair> fonts = new ArrayList<>(Arrays.asList(
                new IdNamePair(1, "Nexa Bold.ttf", 1), new IdNamePair(2, "DejaVu Serif.ttf", 2), new IdNamePair(3, "DejaVu Sans Mono.ttf", 3)));
        FontOrderAdapter adapter = new FontOrderAdapter(activity, fonts, null);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring and laying out the list creates the row views; without this,
        // findViewHolderForAdapterPosition returns null for every position.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);

        DragSwipeCallback callback = new DragSwipeCallback(adapter);
        assertFalse(callback.isLongPressDragEnabled());
        callback.setLongPressDragEnabled(true);
        assertTrue(callback.isLongPressDragEnabled());
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END),
                callback.getMovementFlags(list, list.findViewHolderForAdapterPosition(0)));

        // Moving row 0 onto row 2 swaps the two ends. The result is Mono, Serif, Nexa, not the
        // Serif, Mono, Nexa that a remove-and-insert would give.
        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2)));
        assertEquals("DejaVu Sans Mono.ttf", fonts.get(0).getName());
        assertEquals("Nexa Bold.ttf", fonts.get(2).getName());
        assertEquals("DejaVu Sans Mono.ttf", adapter.getFont(0).getName());
    }
}
