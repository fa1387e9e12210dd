/*
 * Drives StickerView and StickerTextView inside a 1000 by 1000 RelativeLayout with synthetic
 * touches and clicks. It checks the layout params and rotation they write back, along with the
 * listener calls logged in calls. relayout measures and lays out the parent and then advances the
 * main looper by a second, so posted work finishes before the next gesture. The last two tests
 * check AutoResizeTextView's default size unit and its handling of null text.
 */
package com.privevel.textcandy.stickerview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privevel.textcandy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The stickers are added to this parent, and the delete tests check that it is empty
     * afterwards.
     */
    private final RelativeLayout parent = new RelativeLayout(activity);
    private final List<String> calls = new ArrayList<>();

    private void relayout() {
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 1000);
        // Advancing one second runs any work the stickers posted, delayed or not, before the next
        // step reads their state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, so only the action and position of each event
        // carry information.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Touches a handle at the parent point (px, py), given in the sticker's own coordinates. */
    private static void touchHandle(View handle, int action, int px, int py) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) handle.getLayoutParams();
        touch(handle, action, px - p.leftMargin, py - p.topMargin);
    }

    @Test
    public void imageStickerMovesScalesRotatesAndReportsDoubleTapAndDelete() {
        activity.setContentView(parent);
        StickerView sticker = new StickerView(activity);
        parent.addView(sticker, new RelativeLayout.LayoutParams(1000, 1000));
        sticker.setImageStickerListener(new StickerView.StickerListener() {
            public void onAttached(StickerView v) { calls.add("attached"); }
            public void onDoubleTap(StickerView v) { calls.add("double"); }
            public void onDelete(StickerView v) { calls.add("delete"); }
            public void onSingleTap(StickerView v) { calls.add("single"); }
        });
        sticker.setSticker(new ColorDrawable(Color.RED), "/packs/a/th_01.png");
        relayout();
        View image = sticker.findViewById(R.id.view);
        View scale = sticker.findViewById(R.id.scale);
        FrameLayout.LayoutParams ip = (FrameLayout.LayoutParams) image.getLayoutParams();
        FrameLayout.LayoutParams sp = (FrameLayout.LayoutParams) scale.getLayoutParams();
        // Margins are recorded before the drag, so the move is checked as an offset from them.
        int left = ip.leftMargin, top = ip.topMargin, scaleLeft = sp.leftMargin;

        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // A drag of 30 by 50 moves the image and its scale handle by the same amounts.
        touch(image, MotionEvent.ACTION_MOVE, 130, 150);
        assertEquals(left + 30, ip.leftMargin);
        assertEquals(top + 50, ip.topMargin);
        assertEquals(scaleLeft + 30, sp.leftMargin);
        relayout();

        // The image is taken as 300 pixels square, so this is its centre, and the handle is
        // grabbed 150 past it on both axes.
        int cx = image.getLeft() + 150, cy = image.getTop() + 150;
        touchHandle(scale, MotionEvent.ACTION_DOWN, cx + 150, cy + 150);
        // The distance from the centre doubles, from 150 to 300 on each axis. The width goes from
        // 300 to 600, and the left margin moves to cx - 300 so the centre stays put.
        touchHandle(scale, MotionEvent.ACTION_MOVE, cx + 300, cy + 300);
        assertEquals(600, ip.width);
        assertEquals(cx - 300, ip.leftMargin);
        relayout();
        touchHandle(scale, MotionEvent.ACTION_DOWN, cx + 300, cy + 300);
        // Going from (300, 300) to (-300, 300) relative to the centre keeps the distance but turns
        // the angle from 45 to 135 degrees. Rotation becomes 90, and the width stays 600.
        touchHandle(scale, MotionEvent.ACTION_MOVE, cx - 300, cy + 300);
        assertEquals(90f, image.getRotation(), 0.5f);
        assertEquals(600, ip.width);

        // Two clicks log single, single, then double. The delete click logs delete and also
        // removes the sticker from the parent.
        image.performClick();
        image.performClick();
        sticker.findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("attached", "single", "single", "double", "delete"), calls);
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void textStickerDragsRotatesAndReportsDoubleTapAndDelete() {
        activity.setContentView(parent);
        StickerTextView sticker = new StickerTextView(activity);
        parent.addView(sticker);
        sticker.setTextViewStickerListener(new StickerTextView.StickerListener() {
            public void onListenerSet(StickerTextView v) { calls.add("set"); }
            public void onRemoved(StickerTextView v) { calls.add("removed"); }
            public void onSelected(StickerTextView v) { calls.add("selected"); }
            public void onEdited(StickerTextView v) { calls.add("edited"); }
            public void onWidthChanged(int width) { calls.add("width"); }
        });
        sticker.setStringText("Hello");
        relayout();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sticker.getLayoutParams();

        touch(sticker, MotionEvent.ACTION_DOWN, 100, 100);
        // Dragging the sticker body by 30 by 40 moves its margins from 0 to 30 and 40.
        touch(sticker, MotionEvent.ACTION_MOVE, 130, 140);
        assertEquals(30, params.leftMargin);
        assertEquals(40, params.topMargin);
        relayout();

        int[] screen = new int[2];
        parent.getLocationOnScreen(screen);
        // The rotate handle works in screen coordinates. Its centre is the sticker's margins plus
        // half its size, shifted by the parent's position on screen.
        int cx = 30 + sticker.getWidth() / 2 + screen[0], cy = 40 + sticker.getHeight() / 2 + screen[1];
        View rotate = sticker.findViewById(R.id.rotate);
        // Moving from directly above the centre to directly right of it is a quarter turn
        // clockwise, so rotation ends near 90.
        touch(rotate, MotionEvent.ACTION_DOWN, cx, cy - 100);
        touch(rotate, MotionEvent.ACTION_MOVE, cx + 100, cy);
        assertEquals(90f, sticker.getRotation(), 1f);

        sticker.performClick();
        sticker.performClick();
        sticker.findViewById(R.id.delete).performClick();
        // The whole sequence, from setting the listener to deletion, is checked at once, and
        // deletion also detaches the view.
        assertEquals(Arrays.asList("set", "edited", "edited", "selected", "removed"), calls);
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void textStickerRotatedQuarterTurnGrowsInHeightWhenScaleHandleIsDraggedSideways() {
        activity.setContentView(parent);
        StickerTextView sticker = new StickerTextView(activity);
        parent.addView(sticker);
        relayout();
        // The sticker is rotated after layout. A 50 pixel sideways pull on the scale handle must
        // add 100 to the height and move topMargin from 0 to -50, so the growth stays centred.
        sticker.setRotation(90);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sticker.getLayoutParams();
        View scale = sticker.findViewById(R.id.scale);
        int height = sticker.getHeight();
        touch(scale, MotionEvent.ACTION_DOWN, 500, 500);
        touch(scale, MotionEvent.ACTION_MOVE, 450, 500);
        assertEquals(height + 100, params.height);
        assertEquals(-50, params.topMargin);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void autoResizeTextSizeWithoutUnitIsScaledPixels() {
        AutoResizeTextView view = new AutoResizeTextView(activity, null);
        // At xhdpi the density is 2, so a size of 20 given without a unit must come out as 40
        // pixels, as sp would at the default font scale.
        view.setTextSize(20f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40f, view.getTextSize(), 1f);
    }

    @Test
    public void autoResizeTextAcceptsNullText() {
        AutoResizeTextView view = new AutoResizeTextView(activity, null);
        // Null text must read back as an empty string.
        view.setText(null);
        assertEquals("", view.getText().toString());
    }
}
