package com.privevel.textcandy.views;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.privevel.textcandy.R;

/**
 * Dialog in which a custom colour is typed as six hex digits ("#" optional). A valid entry is
 * handed to the ColourCallback without "#", in upper case, and the dialog closes.
 */
public class TextStyler {

    public interface ColourCallback {
        void onColourEntered(String value);
    }

    private final Dialog dialog;
    private final AppCompatEditText hexInput;
    private ColourCallback callback;

    /**
     * red, green and blue (0-255) make the colour the field starts with.
     */
    public TextStyler(Activity activity, int red, int green, int blue) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_text_styler);
        hexInput = dialog.findViewById(R.id.editTextHex);
        hexInput.setText(String.format("%02X%02X%02X", red, green, blue));
        AppCompatButton okButton = dialog.findViewById(R.id.buttonHexOk);
        okButton.setOnClickListener(v -> onOkClick());
    }

    public void setCallback(ColourCallback callback) {
        this.callback = callback;
    }

    public void show() {
        dialog.show();
    }

    private void onOkClick() {
        String value = String.valueOf(hexInput.getText()).trim().replace("#", "").toUpperCase();
        if (!value.matches("[0-9A-F]{6}")) {
            hexInput.setError(dialog.getContext().getString(R.string.hex_colour_error));
            return;
        }
        if (callback != null) {
            callback.onColourEntered(value);
        }
        dialog.dismiss();
    }
}
