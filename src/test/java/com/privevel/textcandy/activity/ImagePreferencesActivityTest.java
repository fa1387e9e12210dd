/*
 * Checks ImagePreferencesActivity against the image_properties shared preferences. Saving stores
 * the checked radio id under image_size, a width in pixels under size and the checkbox under
 * reminder, and a reopened activity restores the choice. With nothing checked, save only prompts,
 * and every way out returns RESULT_OK.
 */
package com.privevel.textcandy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.privevel.textcandy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagePreferencesActivityTest {

    private ImagePreferencesActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreferencesActivity.class);
        return Robolectric.buildActivity(ImagePreferencesActivity.class, intent).setup().get();
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("image_properties", Context.MODE_PRIVATE);
    }

    @Test
    public void saveStoresChoiceAndReopeningChecksIt() {
        ImagePreferencesActivity activity = start();
        RadioGroup group = activity.findViewById(R.id.radioGroupWidth);
        // With nothing saved yet, the device-width button starts checked.
        assertEquals(R.id.radioButtonDeviceWidth, group.getCheckedRadioButtonId());
        group.check(R.id.radioButton1200);
        ((CheckBox) activity.findViewById(R.id.imageSizeCB)).setChecked(true);
        activity.findViewById(R.id.buttonSave).performClick();

        // image_size holds the radio button's resource id itself, not a width, so saved values
        // depend on the layout's ids.
        assertEquals(R.id.radioButton1200, prefs().getInt("image_size", 0));
        assertEquals(1200f, prefs().getFloat("size", 0f), 0f);
        assertTrue(prefs().getBoolean("reminder", false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image size is Saved."));

        ImagePreferencesActivity again = start();
        assertEquals(R.id.radioButton1200, ((RadioGroup) again.findViewById(R.id.radioGroupWidth)).getCheckedRadioButtonId());
        assertTrue(((CheckBox) again.findViewById(R.id.imageSizeCB)).isChecked());
    }

    @Test
    public void savedWidthPerChoice() {
        ImagePreferencesActivity activity = start();
        RadioGroup group = activity.findViewById(R.id.radioGroupWidth);
        int deviceWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The order matters because Original writes no width of its own: it keeps the size saved
        // before it. In a fresh store that comes out as the device width, and after the 2048 save
        // it stays 2048.
        int[] ids = {R.id.radioButtonOriginal, R.id.radioButton2048, R.id.radioButtonOriginal,
                R.id.radioButton800, R.id.radioButtonDeviceWidth};
        float[] widths = {deviceWidth, 2048, 2048, 800, deviceWidth};
        for (int i = 0; i < ids.length; i++) {
            group.check(ids[i]);
            activity.findViewById(R.id.buttonSave).performClick();
            // A delta of 0 requires the exact stored float, so any rounding in the saved width
            // fails here.
            assertEquals(widths[i], prefs().getFloat("size", -1f), 0f);
        }
    }

    @Test
    public void nothingCheckedOnlyPrompts() {
        ImagePreferencesActivity activity = start();
        ((RadioGroup) activity.findViewById(R.id.radioGroupWidth)).clearCheck();
        activity.findViewById(R.id.buttonSave).performClick();
        assertEquals("Please select size!", ShadowToast.getTextOfLatestToast());
        // contains is used instead of getInt so the test proves the key was never written, not
        // merely that it reads as a default.
        assertFalse(prefs().contains("image_size"));
    }

    @Test
    public void dismissBackAndHomeReturnOk() {
        ImagePreferencesActivity dismissed = start();
        dismissed.findViewById(R.id.buttonDismiss).performClick();
        ImagePreferencesActivity back = start();
        back.onBackPressed();
        ImagePreferencesActivity home = start();
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The dismiss button, back and the toolbar home item must each finish with RESULT_OK, so a
        // caller sees the same result whichever way the user leaves.
        for (Activity a : new Activity[]{dismissed, back, home}) {
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        }
    }
}
