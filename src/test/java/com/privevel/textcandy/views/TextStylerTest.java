/*
 * Opens a TextStyler dialog on a plain Activity and checks that its hex field starts at 030303 for
 * the values 3, 3, 3. It then checks that the OK button passes a value to the callback only when
 * six hex digits were entered.
 */
package com.privevel.textcandy.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.privevel.textcandy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextStylerTest {

    @Test
    public void onlySixHexDigitsReachTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> entered = new ArrayList<>();
        TextStyler styler = new TextStyler(activity, 3, 3, 3);
        styler.setCallback(entered::add);
        styler.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText hex = dialog.findViewById(R.id.editTextHex);
        assertEquals("030303", hex.getText().toString());

        // With four digits, nothing reaches the callback and the dialog stays open.
        hex.setText("#ff57");
        dialog.findViewById(R.id.buttonHexOk).performClick();
        assertTrue(entered.isEmpty());
        assertTrue(dialog.isShowing());

        hex.setText("#ff5722");
        dialog.findViewById(R.id.buttonHexOk).performClick();
        // The leading # is dropped and the digits are upper-cased before the callback sees them,
        // and the dialog then closes.
        assertEquals("[FF5722]", entered.toString());
        assertFalse(dialog.isShowing());
    }
}
