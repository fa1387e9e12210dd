/*
 * Exercises the Effects tab of MainActivity the way a user would: button clicks open panels, taps
 * on the filter strip pick looks, and real touch events drag the seek bars. Filter values are then
 * read by reflection from the GPUImageFilterGroup held by the canvas view. start() builds the
 * activity and opens Effects, and every tap idles the main looper 100 ms so posted work has run.
 * inGroup finds a filter of a given type in the group, and map() turns a 0–100 progress into the
 * range a bar is expected to cover, so each assertion compares a filter field with the mapped
 * value.
 */
package com.privevel.textcandy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.adapter.FilterAdapter;
import com.privevel.textcandy.gpu.CurveFilter;
import com.privevel.textcandy.gpu.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.filter.*;

/** The Effects tab run as a user runs it: taps on its buttons and strip, drags on its bars. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityFiltersTest {

    /**
     * Set by start(), which each test has to call first.
     */
    private MainActivity activity;

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(R.id.tabEffects);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Casts the view's filter to a group and returns the first filter of that type. If no filter
     * of that type is in the group, it throws an AssertionError naming the type.
     */
    private GPUImageFilter inGroup(Class<?> type) {
        GPUImageFilter group = ((GPUImageView) activity.findViewById(R.id.gpuImageView)).getFilter();
        for (GPUImageFilter f : ((GPUImageFilterGroup) group).getFilters()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getSimpleName() + " not in the group");
    }

    /**
     * Reads a private field and widens it to float, so int fields such as pixel or colorLevels
     * compare the same way as float ones.
     */
    private float value(Class<?> type, String field) {
        return ((Number) ReflectionHelpers.getField(inGroup(type), field)).floatValue();
    }

    /** A finger put down and lifted at that fraction of the bar's track; returns the progress. */
    private int drag(int barId, float fraction) {
        SeekBar bar = activity.findViewById(barId);
        // The bar must be shown and laid out, otherwise the touch position would not fall on its
        // track.
        assertTrue(bar.isShown() && bar.getWidth() > 0);
        // The touch lands that fraction of the way along the track, between the paddings. For
        // example, a width of 500 with 20 px padding on each side and a fraction of 0.8 gives 20 +
        // 0.8 × 460 = 388.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        return bar.getProgress();
    }

    /**
     * Linearly maps 0–100 onto min–max. The float multiply comes first, so nothing is lost to
     * integer division. For example, progress 80 on −1..1 gives 2 × 80 / 100 − 1 = 0.6.
     */
    private static float map(int progress, float min, float max) {
        return (max - min) * progress / 100 + min;
    }

    private void tapLook(int position) {
        RecyclerView strip = activity.findViewById(R.id.recyclerViewFilterList);
        // Scrolls first so the row has a bound view holder, then idles so the strip lays it out
        // before the click.
        strip.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void stripTapAppliesTheLookAndSetOrCancelClosesThePanel() {
        start();
        tap(R.id.buttonFilter);
        View panel = activity.findViewById(R.id.dialogFilter);
        assertEquals(View.VISIBLE, panel.getVisibility());

        tapLook(1); // filter/blf45.acv
        // Picking a curve look is expected to set the CurveFilter's intensity to 0.5.
        assertEquals(0.5f, ((Number) ReflectionHelpers.getField(inGroup(CurveFilter.class), "intensity")).floatValue(), 0);
        tapLook(4); // filter/warm.png
        inGroup(GPUImageLookupFilter.class);

        // Set closes the look panel, returns to the Effects panel and keeps the lookup filter.
        // Cancel, checked next, closes the same way.
        tap(R.id.buttonFilterSet);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogEffects).getVisibility());
        inGroup(GPUImageLookupFilter.class);
        tap(R.id.buttonFilter);
        tap(R.id.buttonFilterCancel);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogEffects).getVisibility());
    }

    @Test
    public void eachAdjustmentBarSetsItsFilterAndResetRestoresTheDefault() {
        start();
        // Columns are the opening button, bar, reset view, filter class, field name, range
        // minimum, range maximum and the default progress that reset restores.
        Object[][] bars = {
                {R.id.buttonBrightness, R.id.seekBarBrightness, R.id.ivBrightnessReset, GPUImageBrightnessFilter.class, "brightness", -1f, 1f, 50},
                {R.id.buttonContrast, R.id.seekBarContrast, R.id.ivContrastReset, GPUImageContrastFilter.class, "contrast", 0f, 4f, 25},
                {R.id.buttonVintage, R.id.seekBarVintage, R.id.ivVintageReset, GPUImageVignetteFilter.class, "vignetteStart", -1f, 0.75f, 100},
                {R.id.buttonHue, R.id.seekBarHue, R.id.ivHueReset, GPUImageHueFilter.class, "hue", 0f, 360f, 0},
                {R.id.buttonSaturation, R.id.seekBarSaturation, R.id.ivSaturationReset, GPUImageSaturationFilter.class, "saturation", 0f, 2f, 50},
                {R.id.buttonBlur, R.id.seekBarBlur, R.id.ivBlurReset, GPUImageGaussianBlurFilter.class, "blurSize", 0f, 2f, 0},
        };
        for (Object[] b : bars) {
            Class<?> type = (Class<?>) b[3];
            float min = (float) b[5], max = (float) b[6];
            tap((int) b[0]);
            int progress = drag((int) b[1], 0.8f);
            // Dragging to 0.8 must move the bar off its default, otherwise the reset check after
            // it would prove nothing.
            assertTrue(type.getSimpleName(), progress != (int) b[7]);
            assertEquals(type.getSimpleName(), map(progress, min, max), value(type, (String) b[4]), 1e-4);
            // Reset must put back both the bar's default progress and the filter value mapped from
            // it.
            tap((int) b[2]);
            assertEquals((int) b[7], ((SeekBar) activity.findViewById((int) b[1])).getProgress());
            assertEquals(type.getSimpleName(), map((int) b[7], min, max), value(type, (String) b[4]), 1e-4);
        }
    }

    @Test
    public void eachLookBarSetsItsLookInTheGroup() {
        start();
        tap(R.id.buttonFilter);
        // Columns are the look's filter class, its bar, the field that bar drives, and the range
        // minimum and maximum.
        Object[][] looks = {
                {GPUImageSepiaToneFilter.class, R.id.seekBarSepia, "intensity", 0f, 1f},
                {GPUImagePixelationFilter.class, R.id.seekBarPixelation, "pixel", 1f, 50f},
                {GPUImageSharpenFilter.class, R.id.seekBarSharpness, "sharpness", -4f, 4f},
                {GPUImageEmbossFilter.class, R.id.seekBarEmboss, "intensity", 0f, 4f},
                {GPUImagePosterizeFilter.class, R.id.seekBarPosterize, "colorLevels", 1f, 256f},
                {GPUImageHighlightShadowFilter.class, R.id.seekBarHighLightShadow, "shadows", 0f, 1f},
                {GPUImageWhiteBalanceFilter.class, R.id.seekBarWhiteBalance, "temperature", 2000f, 8000f},
        };
        FilterAdapter strip = (FilterAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerViewFilterList)).getAdapter();
        for (Object[] l : looks) {
            Class<?> type = (Class<?>) l[0];
            int position = 0;
            while (!type.isInstance(strip.getFilter(position).getTexture())) position++;
            tapLook(position);
            int progress = drag((int) l[1], 0.3f);
            float expected = map(progress, (float) l[3], (float) l[4]);
            // colorLevels is an int, so the expected value is truncated. For example, progress 30
            // maps to 255 × 30 / 100 + 1 = 77.5, which becomes 77.
            if (type == GPUImagePosterizeFilter.class) expected = (int) expected;
            assertEquals(type.getSimpleName(), expected, value(type, (String) l[2]), 1e-4);
            // The highlight-shadow bar is expected to set highlights to the same value as shadows.
            if (type == GPUImageHighlightShadowFilter.class) assertEquals(expected, value(type, "highlights"), 1e-4);
        }
    }
}
