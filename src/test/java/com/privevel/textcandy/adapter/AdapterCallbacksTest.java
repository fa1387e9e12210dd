/*
 * Exercises the app's RecyclerView adapters under Robolectric. Each adapter is attached to a real
 * list in a host activity, laid out at a fixed size, and then its bound rows are clicked or
 * touched. Every listener appends a short string to the shared calls list, so one final assertion
 * checks both the order and the content of the callbacks. show attaches and lays out an adapter,
 * relayout re-runs layout after a state change so rows rebind, and row finds a bound view by
 * adapter position. The pack tests share the application object, and the names unlocked on it
 * change what the sticker list shows.
 */
package com.privevel.textcandy.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.model.ColorItem;
import com.privevel.textcandy.model.IdNamePair;
import com.privevel.textcandy.model.ProductInfo;
import com.privevel.textcandy.stickerview.StickerItem;
import com.privevel.textcandy.touch.StickerActionListener;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.AssetStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdapterCallbacksTest {
    /**
     * JUnit builds a new test instance for each method, so each test gets a fresh activity. That
     * activity hosts every list, and its Application is what the pack tests cast.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callback log shared by every listener within one test; the order of its entries is what the
     * final assertions compare.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Making the list the activity's content view attaches it to a window. Laying it out once then
     * makes the layout manager create and bind the visible rows, which row() depends on.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        return relayout(list);
    }

    private RecyclerView relayout(RecyclerView list) {
        // With no item animator, a changed row is rebound in place on the next layout pass and no
        // animation is left pending.
        list.setItemAnimator(null);
        // An exact 1000 by 2000 size makes the layout independent of the window; a row past that
        // height would get no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Returns the whole row when id is 0 and otherwise the child with that id. The position must
     * already be laid out, because findViewHolderForAdapterPosition returns null for an unbound
     * position.
     */
    private View row(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    private ArrayList<ProductInfo> packs(ApplicationClass app) {
        ArrayList<ProductInfo> packs = new ArrayList<>();
        // The first entry carries the app's first product id as its last argument, the id the
        // tests later unlock; every named pack after it gets an empty string there.
        packs.add(new ProductInfo("Unlock All", 0, "", "", "1", "1", app.getProductIds()[0]));
        // Eighteen pack names; the assertions rely only on botanic coming right after the first
        // entry.
        for (String name : new String[]{"botanic", "geometry", "christmas_special", "halloween", "hipster_special", "hipster_geometry", "basic_line", "doodle_icon",
                "love_special", "birthday", "quote_frames", "sacred_geometry", "basic_shape", "summer", "tea_coffee", "typework", "meme", "vintage_label"}) {
            packs.add(new ProductInfo(name, 10, "0", "0", "0", "0", ""));
        }
        return packs;
    }

    @Test
    public void stickerListDropsTheAllPackWithItsCoverWhenAlreadyUnlocked() {
        ApplicationClass app = (ApplicationClass) activity.getApplication();
        // The all-packs id is recorded as unlocked before the adapter exists. refreshLockState
        // must then leave botanic at index 0, so the Unlock All entry is gone from the front.
        app.addStickerName(app.getProductIds()[0]);
        StickerListAdapter adapter = new StickerListAdapter(activity, packs(app));
        adapter.refreshLockState();
        int last = adapter.getItemCount() - 1;
        // Binding the last position checks that a holder still binds at the item count as
        // refreshLockState left it.
        adapter.onBindViewHolder(adapter.onCreateViewHolder(show(adapter), last), last);
        assertEquals("botanic", adapter.getSticker(0).getProductId());
    }

    @Test
    public void stickerListRebindsTheFirstPackAfterUnlockingAll() {
        ApplicationClass app = (ApplicationClass) activity.getApplication();
        StickerListAdapter adapter = new StickerListAdapter(activity, packs(app));
        RecyclerView list = show(adapter);
        // Here the unlock comes after the rows were bound. refreshLockState plus relayout must
        // rebind row 0 so that it shows the first pack rather than the old entry.
        app.addStickerName(app.getProductIds()[0]);
        adapter.refreshLockState();
        relayout(list);
        // The expected label is the pack id with a capital first letter and a trailing space.
        assertEquals("Botanic ", ((TextView) row(list, 0, R.id.textView)).getText().toString());
    }

    @Test
    public void colourAdaptersReportClicksSelectionAndDeletes() {
        // One list backs all three adapters, so the delete at the end shrinks the same list that
        // the size checks read.
        ArrayList<ColorItem> colors = new ArrayList<>(Arrays.asList(
                new ColorItem(3, "#FFFFFF", 0, 1), new ColorItem(2, "#FF0000", 0, 0), new ColorItem(1, "#00FF00", 1, 0)));
        ColorGridAdapter grid = new ColorGridAdapter(activity, colors);
        grid.setOnColorClickListener((code, position) -> calls.add(code + "@" + position));
        RecyclerView list = show(grid);
        // Row 0 is the only colour with 1 as its last argument, and the grid is expected to hide
        // its tile.
        assertEquals(View.GONE, row(list, 0, R.id.childRelativeLayout).getVisibility());
        // Clicking row 2 must report that row's code and position as #00FF00@2, the first entry in
        // calls.
        row(list, 2, R.id.childRelativeLayout).performClick();

        SelectableColorAdapter selectable = new SelectableColorAdapter(activity, colors);
        selectable.setOnColorClickListener((code, position) -> calls.add(code + "@" + position));
        list = show(selectable);
        // Selection is set after binding, and relayout rebinds so only row 1 shows its selector.
        selectable.setSelectedIndex(1);
        relayout(list);
        assertEquals(View.VISIBLE, row(list, 1, R.id.selector).getVisibility());
        assertEquals(View.GONE, row(list, 2, R.id.selector).getVisibility());
        row(list, 1, R.id.childRelativeLayout).performClick();

        CustomColorAdapter custom = new CustomColorAdapter(activity, colors);
        // Editing is switched on before the list is shown, so the rows bind with the delete icon
        // that is clicked below.
        custom.setEditable(true);
        custom.setOnDeleteListener(position -> calls.add("deleted " + position));
        list = show(custom);
        // Deleting row 0 reports position 0 and also removes #FFFFFF from the shared list, leaving
        // two colours with #FF0000 first.
        row(list, 0, R.id.imageViewDelete).performClick();

        assertEquals(Arrays.asList("#00FF00@2", "#FF0000@1", "deleted 0"), calls);
        assertEquals(2, colors.size());
        assertEquals("#FF0000", colors.get(0).getColorCode());
    }

    @Test
    public void listAdaptersReportTheTappedRow() {
        // Two fonts; after selecting position 1, only that row's selector must be visible, and a
        // click on the whole row reports font 1.
        FontListAdapter fonts = new FontListAdapter(activity, new ArrayList<>(Arrays.asList(new IdNamePair(1, "Nexa Bold.ttf", 1), new IdNamePair(2, "DejaVu Serif.ttf", 2))));
        fonts.setOnFontClickListener(position -> calls.add("font " + position));
        RecyclerView list = show(fonts);
        fonts.setSelectedPosition(1);
        relayout(list);
        assertEquals(View.VISIBLE, row(list, 1, R.id.selector).getVisibility());
        row(list, 1, 0).performClick();

        GradientAdapter gradients = new GradientAdapter(activity, new AssetStore().getGradients());
        gradients.setOnColorClickListener(position -> calls.add("gradient " + position));
        list = show(gradients);
        row(list, 2, 0).performClick();

        TemplateAdapter templates = new TemplateAdapter(activity, new AssetStore().getTemplates());
        // The template listener is registered but must not fire. The click on row 0 adds nothing
        // to calls and instead shows the toast checked below.
        templates.setOnItemClickListener((item, position) -> calls.add(item.getName()));
        list = show(templates);
        row(list, 0, 0).performClick();

        assertEquals(Arrays.asList("font 1", "gradient 2"), calls);
        assertEquals("Please wait for image load!", ShadowToast.getTextOfLatestToast());

        // RecyclerTouchListener is driven by raw events rather than performClick. A DOWN and then
        // an UP 50 ms later at the same point inside row 1 must count as a tap on position 1.
        RecyclerTouchListener touchListener = new RecyclerTouchListener(activity, (view, position) -> calls.add("tap " + position));
        list = show(gradients);
        list.addOnItemTouchListener(touchListener);
        View second = row(list, 1, 0);
        // Five pixels below the row's top edge keeps the point inside row 1 rather than on its
        // border with row 0.
        float y = second.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals("tap 1", calls.get(calls.size() - 1));
    }

    @Test
    public void layerAdapterReportsDeleteAndDragStart() {
        List<StickerItem> layers = new ArrayList<>(Arrays.asList(
                new StickerItem(7, StickerItem.StickerItemType.TEXT, "Hello"), new StickerItem(9, StickerItem.StickerItemType.TEXT, "World")));
        LayerListAdapter adapter = new LayerListAdapter(activity, layers, new StickerActionListener() {
            @Override
            public void onStickerAction(RecyclerView.ViewHolder viewHolder, int position, String value) {
                calls.add("action " + position + " " + value);
            }

            @Override
            public void onStickerClick(RecyclerView.ViewHolder viewHolder, int position) {
                calls.add("drag " + position);
            }

            @Override
            public void onStickerSelected(StickerItem item) {
                calls.add("selected " + item.getIndex());
            }
        });
        RecyclerView list = show(adapter);
        // The delete click on row 1 reports the action with the layer's text and then the
        // selection of layer 9.
        row(list, 1, R.id.imageViewDelete).performClick();
        long now = SystemClock.uptimeMillis();
        // A DOWN on row 0's handle reports through onStickerClick, recorded here as drag 0.
        row(list, 0, R.id.handle).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));

        assertEquals(Arrays.asList("action 1 World", "selected 9", "drag 0"), calls);
        // getStickerById matches the index given to StickerItem, not the list position. Layer 9 is
        // still found after the delete click, and 8 was never added.
        assertEquals("World", adapter.getStickerById(9).getText());
        assertNull(adapter.getStickerById(8));
    }
}
