/*
 * Drives the text features of MainActivity with clicks, synthesized touches and taps on seek bars.
 * It covers adding text through the dialog, editing a sticker with a quote, styling the selected
 * sticker from each text panel, reordering fonts by drag, and adding and deleting custom colours.
 * start() builds a fresh activity into a and returns its content view. Tests call it a second time
 * to check that font order and custom colours are read back at the next start. Every helper idles
 * the main looper after acting, and stickers are read from the lStickerView layer, where the
 * newest is last.
 */
package com.privevel.textcandy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.adapter.FontListAdapter;
import com.privevel.textcandy.adapter.FontOrderAdapter;
import com.privevel.textcandy.adapter.SelectableColorAdapter;
import com.privevel.textcandy.stickerview.StickerTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The editor's text jobs, run by taps and drags on the editor's own views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTextTest {

    /**
     * Replaced by each call to start(), so after a second start it no longer points at the first
     * activity.
     */
    private MainActivity a;

    private View start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return a.findViewById(android.R.id.content);
    }

    /**
     * Runs main-looper tasks due within that much simulated time, advancing the clock, so delayed
     * posts such as repeat steps fire without any real sleep.
     */
    private static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void click(View root, int id) {
        // performClick returns true only when a click listener is set, so this also fails on a
        // view that ignores clicks.
        assertTrue(root.findViewById(id).performClick());
        idle(100);
    }

    /**
     * Sends a single event whose down time and event time are both now.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * A down and an up at the same point with no time between them, then a 100 ms idle so any tap
     * handling posted meanwhile has run.
     */
    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    private static void tapRow(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The tap goes to the list at the row's centre in list coordinates, so it passes through
        // the RecyclerView's own touch dispatch rather than the row's click listener.
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** A tap on the bar where the given progress lies. */
    private void seek(int id, int progress) {
        SeekBar bar = a.findViewById(id);
        // Taps the track where the progress lies. For example, with max 100, 16 px padding and a
        // 400 px track, progress 30 lands at 16 + 400 × 0.3 = 136. The assert then confirms that
        // the bar landed on exactly that progress.
        tap(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * (float) progress / bar.getMax(), bar.getHeight() / 2f);
        assertEquals(progress, bar.getProgress());
    }

    /** Types into the showing text dialog and returns its window. */
    private static View typeIn(String text) {
        // The latest dialog must be showing, so the text goes to the dialog that the last action
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editTextDialog)).setText(text);
        return dialog.getWindow().getDecorView();
    }

    private StickerTextView addText(View root, String text) {
        click(root, R.id.tabText);
        click(root, R.id.buttonTextAdd);
        click(typeIn(text), R.id.imageViewDialogOk);
        RelativeLayout layer = a.findViewById(R.id.lStickerView);
        // The new sticker is taken as the layer's last child.
        return (StickerTextView) layer.getChildAt(layer.getChildCount() - 1);
    }

    @Test
    public void textTabAndDoubleTapAddText() {
        View root = start();
        RelativeLayout layer = a.findViewById(R.id.lStickerView);
        click(root, R.id.tabText);
        click(root, R.id.buttonTextAdd);
        View dialog = typeIn("Nope");
        // Cancel closes the dialog without adding a sticker. OK with only spaces also closes it,
        // still with no sticker.
        click(dialog, R.id.imageViewDialogCancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(root, R.id.buttonTextAdd);
        click(typeIn("   "), R.id.imageViewDialogOk);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, layer.getChildCount());

        assertEquals("Hello", addText(root, "Hello").getStringText());
        View canvas = a.findViewById(R.id.mainRelativeLayout);
        // Two taps at the same spot on the empty canvas count as a double tap and open the text
        // dialog. The new sticker is appended at index 1.
        tap(canvas, 50, 50);
        tap(canvas, 50, 50);
        click(typeIn("Again"), R.id.imageViewDialogOk);
        assertEquals(2, layer.getChildCount());
        assertEquals("Again", ((StickerTextView) layer.getChildAt(1)).getStringText());
    }

    @Test
    public void tapOnSelectedStickerEditsItsTextWithAQuote() {
        StickerTextView sticker = addText(start(), "First");
        // The first click selects the sticker and the second is expected to open its edit dialog.
        sticker.performClick();
        sticker.performClick();
        View dialog = typeIn("First");
        assertEquals("First", ((EditText) dialog.findViewById(R.id.editTextDialog)).getText().toString());
        click(dialog, R.id.imageViewQuoteList);
        // The quote button starts QuotesListActivity for a result, and the quote extra it returns
        // replaces the dialog's text.
        Intent quotes = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(QuotesListActivity.class.getName(), quotes.getComponent().getClassName());
        shadowOf(a).receiveResult(quotes, Activity.RESULT_OK, new Intent().putExtra("quote", "A quote"));
        assertEquals("A quote", ((EditText) dialog.findViewById(R.id.editTextDialog)).getText().toString());
        click(dialog, R.id.imageViewDialogOk);
        assertEquals("A quote", sticker.getStringText());
        // Editing changes the existing sticker and adds no new one.
        assertEquals(1, ((RelativeLayout) a.findViewById(R.id.lStickerView)).getChildCount());
    }

    @Test
    public void textPanelsStyleTheSelectedSticker() {
        View root = start();
        StickerTextView s = addText(root, "hello wORLD");
        TextView text = s.findViewById(R.id.textView);

        click(root, R.id.buttonTextFont);
        RecyclerView fonts = a.findViewById(R.id.recyclerViewFontList);
        fonts.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The chosen font is stored on the sticker as a path under fonts/.
        assertEquals("fonts/" + ((FontListAdapter) fonts.getAdapter()).getFontName(2), s.getTypeface());

        click(root, R.id.buttonTextSize);
        seek(R.id.seekBarTextSize, 30);
        // For example, on a 320-pixel-wide screen the size bar at 30 gives a margin of 80 − 30 =
        // 50.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels / 4 - 30, s.getMarginSize());

        click(root, R.id.buttonTextColor);
        RecyclerView colours = a.findViewById(R.id.recyclerViewColorPicker);
        tapRow(colours, 3);
        int colour = Color.parseColor(((SelectableColorAdapter) colours.getAdapter()).getColorName(3));
        assertEquals(colour, s.getTextColor());
        seek(R.id.seekBarTextAlpha, 55);
        // The expected alpha of 200 equals 255 − 55, so the alpha bar is expected to work
        // inversely while the RGB of the picked colour stays unchanged.
        assertEquals((colour & 0xFFFFFF) | 200 << 24, s.getTextColor());

        // Caption title-cases each word's first letter and leaves the other letters as typed.
        click(root, R.id.buttonTextCaption);
        // Pairs each mode name with the text it should produce from "hello wORLD".
        String[][] cases = {{"UpperCase", "HELLO WORLD"}, {"Caption", "Hello WORLD"},
                {"LowerCase", "hello world"}, {"Normal", "hello wORLD"}};
        int[] buttons = {R.id.imageViewUpperCase, R.id.imageViewCaption, R.id.imageViewLowerCase, R.id.imageViewNormal};
        for (int i = 0; i < 4; i++) {
            click(root, buttons[i]);
            assertEquals(cases[i][0], s.getCaps());
            assertEquals(cases[i][1], text.getText().toString());
        }

        click(root, R.id.buttonTextAlignment);
        click(root, R.id.imageViewAlignRight);
        assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, s.getAlignment());

        // Held +: one step each 50 ms; held -: back down.
        click(root, R.id.buttonTextLineSpacing);
        View plus = a.findViewById(R.id.imageViewLineSpaceIncrease);
        View minus = a.findViewById(R.id.imageViewLineSpaceDecrease);
        // The button has to stay pressed across the idle for the repeat to run, so down and up are
        // sent as separate events.
        touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
        idle(500);
        touch(plus, MotionEvent.ACTION_UP, 1, 1);
        float spaced = s.getLineSpace();
        assertTrue(spaced >= 8);
        touch(minus, MotionEvent.ACTION_DOWN, 1, 1);
        idle(200);
        touch(minus, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(s.getLineSpace() < spaced);

        click(root, R.id.buttonTextFrameSize);
        int frame = s.getFrameWidth();
        seek(R.id.seekBarFrameHorizontal, 100);
        // Narrowing the frame with the bar must shrink the width without going below 100.
        assertTrue(s.getFrameWidth() < frame && s.getFrameWidth() >= 100);

        click(root, R.id.buttonTextShadow);
        seek(R.id.seekBarShadowX, 150);
        seek(R.id.seekBarShadowY, 40);
        seek(R.id.seekBarShadowRadius, 25);
        seek(R.id.seekBarShadowRadiusAlpha, 55);
        // The expected values fit (progress − 100) / 10 for both offsets, 150 giving 5 and 40
        // giving −6, progress / 10 for the radius, 25 giving 2.5, and 255 − progress for alpha.
        assertEquals(5f, s.getShadowDx(), 0.01);
        assertEquals(-6f, s.getShadowDy(), 0.01);
        assertEquals(2.5f, s.getShadowRadius(), 0.01);
        assertEquals(200, Color.alpha(s.getShadowColor()));
        click(root, R.id.buttonTextShadowColor);
        tapRow(a.findViewById(R.id.recyclerViewShadowColor), 3);
        // The shadow colour takes swatch 3's RGB and keeps the alpha of 200 set just before.
        assertEquals((colour & 0xFFFFFF) | 200 << 24, s.getShadowColor());

        click(root, R.id.buttonTextBackgroundColor);
        tapRow(a.findViewById(R.id.recyclerViewTextBackgroundColor), 3);
        // The text background starts at alpha 100, and its alpha bar maps directly, so 200 gives
        // an alpha of 200.
        assertEquals((colour & 0xFFFFFF) | 100 << 24, s.getBackgroundColor());
        seek(R.id.seekBarTextBackgroundAlpha, 200);
        assertEquals((colour & 0xFFFFFF) | 200 << 24, s.getBackgroundColor());
    }

    @Test
    public void fontDialogPicksAFontAndItsDraggedOrderIsShownAtTheNextStart() {
        View root = start();
        StickerTextView s = addText(root, "Hi");
        click(root, R.id.buttonTextFont);
        click(root, R.id.imageViewFontList);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dv = dialog.getWindow().getDecorView();
        RecyclerView list = dv.findViewById(R.id.recycleViewFontList);
        FontOrderAdapter order = (FontOrderAdapter) list.getAdapter();
        idle(100);
        // Tapping a row in the font dialog applies that font and closes the dialog.
        tapRow(list, 1);
        assertEquals("fonts/" + order.getFont(1).getName(), s.getTypeface());
        assertFalse(dialog.isShowing());

        // Edit mode: drag the first font down by its handle, two and a half rows.
        click(root, R.id.imageViewFontList);
        click(dv, R.id.imageViewEditFontList);
        String first = order.getFont(0).getName(), second = order.getFont(1).getName();
        View row = list.findViewHolderForAdapterPosition(0).itemView, handle = row.findViewById(R.id.handle);
        // The handle's centre in list coordinates is its position inside the row plus the row's
        // top.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of a quarter row each, with 50 ms idles, give the drag handling time to swap
        // rows step by step. The release then lands 2.5 rows below the start.
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + i * row.getHeight() / 4f);
            idle(50);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + 2.5f * row.getHeight());
        idle(100);
        // Moving the first font past two rows shifts the old second font up to index 0.
        assertEquals(second, order.getFont(0).getName());
        assertEquals(first, order.getFont(2).getName());
        click(dv, R.id.imageViewCloseFontList);

        // The new activity must read the saved order back into the font strip.
        start();
        FontListAdapter strip = (FontListAdapter) ((RecyclerView) a.findViewById(R.id.recyclerViewFontList)).getAdapter();
        assertEquals(second, strip.getFontName(0));
        assertEquals(first, strip.getFontName(2));
    }

    @Test
    public void customColoursAreAddedRefusedAndDeleted() {
        View root = start();
        click(root, R.id.tabText);
        click(root, R.id.buttonTextColor);
        RecyclerView colours = a.findViewById(R.id.recyclerViewColorPicker);
        // The starting size of the colour list, used to count the additions.
        int count = colours.getAdapter().getItemCount();
        click(root, R.id.imageViewTextColorList);
        View dv = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView custom = dv.findViewById(R.id.recycleViewCustomColorList);
        // The hex entries are, in order, a new colour, the same colour with # and lower case,
        // which must be refused as a duplicate, an invalid hex, and a second new colour.
        String[] entries = {"12AB34", "#12ab34", "12AB3G", "0000FF"};
        for (String hex : entries) {
            click(dv, R.id.imageViewAddNewColor);
            Dialog styler = ShadowDialog.getLatestDialog();
            ((EditText) styler.findViewById(R.id.editTextHex)).setText(hex);
            click(styler.getWindow().getDecorView(), R.id.buttonHexOk);
            // The invalid hex sets an error on the field and leaves the dialog open, so the test
            // dismisses it itself.
            if (hex.equals("12AB3G")) {
                assertNotNull(((EditText) styler.findViewById(R.id.editTextHex)).getError());
                styler.dismiss();
            }
        }
        // The latest toast is still the duplicate's refusal.
        assertEquals("Colour already in list!", ShadowToast.getTextOfLatestToast());
        // Two new colours, first in every colour list (all lists share one adapter).
        assertEquals(count + 2, colours.getAdapter().getItemCount());
        // New colours are put first, so the later addition, #0000FF, leads the list.
        assertEquals("#0000FF", ((SelectableColorAdapter) colours.getAdapter()).getColorName(0));
        assertEquals(2, custom.getAdapter().getItemCount());

        // Edit mode deletes #12AB34 only, here and in the database.
        click(dv, R.id.imageViewEditColor);
        idle(100);
        // Position 1 in the custom list holds the older addition, #12AB34.
        View doomed = custom.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("#12AB34", ((TextView) doomed.findViewById(R.id.text)).getText().toString());
        doomed.findViewById(R.id.imageViewDelete).performClick();
        assertEquals(1, custom.getAdapter().getItemCount());
        assertEquals(count + 1, colours.getAdapter().getItemCount());

        // A fresh start must show #0000FF first and must not list the deleted #12AB34 anywhere.
        start();
        SelectableColorAdapter next = (SelectableColorAdapter)
                ((RecyclerView) a.findViewById(R.id.recyclerViewColorPicker)).getAdapter();
        assertEquals("#0000FF", next.getColorName(0));
        for (int i = 0; i < next.getItemCount(); i++) {
            assertFalse("#12AB34".equals(next.getColorName(i)));
        }
    }
}
