/*
 * Lets the user pick the width used when saving images and whether to be reminded, and stores the
 * choice in the "image_properties" preferences. onCreate loads the stored radio id, reminder flag
 * and width, falls back to the device-width option, and wires the Save and Dismiss buttons. onSave
 * maps the checked radio button to a width and writes all three values. Dismiss, back, home and
 * onDestroy each set RESULT_OK with an empty intent.
 */
package com.privevel.textcandy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.privevel.textcandy.R;

public class ImagePreferencesActivity extends AppCompatActivity {

    /**
     * Holds the checked radio button's view id, which onCreate passes straight back to
     * RadioGroup.check.
     */
    private static String imageSizeKey = "image_size";
    private static String sizeKey = "size";
    private static String reminderKey = "reminder";
    private SharedPreferences prefs;

    private int deviceWidth = 0;
    /**
     * Starts as the stored width, or the device width when none is stored, and is replaced in
     * onSave.
     */
    private float selectedWidth = 0F;
    private void onDismiss(View v) {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Writes nothing and only shows the prompt when no button is checked; otherwise it stores the
     * id, width and reminder flag in one editor, and apply writes them to disk asynchronously.
     */
    private void onSave(RadioGroup radioButtonGroup, AppCompatCheckBox cb, View v) {
        String msg = "Please select size!";
        // getCheckedRadioButtonId returns -1 when the group has no checked button.
        if (radioButtonGroup.getCheckedRadioButtonId() != -1) {

            switch (radioButtonGroup.getCheckedRadioButtonId()) {
                // The original option keeps the width loaded in onCreate, e.g. 1080 on a
                // 1080-pixel-wide device that has never saved a size.
                case R.id.radioButtonOriginal:
                    selectedWidth = selectedWidth;
                    break;
                case R.id.radioButton2048:
                    selectedWidth = 2048;
                    break;
                case R.id.radioButton1200:
                    selectedWidth = 1200;
                    break;
                case R.id.radioButtonDeviceWidth:
                    selectedWidth = deviceWidth;
                    break;
                case R.id.radioButton800:
                    selectedWidth = 800;
                    break;
            }

            // For the 1200 option this stores that button's id, 1200.0 and the checkbox state.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(imageSizeKey, radioButtonGroup.getCheckedRadioButtonId());
            editor.putFloat(sizeKey, selectedWidth);
            editor.putBoolean(reminderKey, cb.isChecked());
            editor.apply();

            msg = "Image size is Saved. Now you need not to select image size while saving image from app.!";


        }
        // Shown in both cases, with either the prompt or the saved confirmation.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Set before super because the default back handling finishes the activity, and the result
        // has to be in place before finishing to reach the caller.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preferences);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Image Preferences");
        // Display width in pixels, used both as a size option and as the default stored width.
        deviceWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        prefs = getApplicationContext().getSharedPreferences("image_properties", Context.MODE_PRIVATE);
        // 0 means no selection has been saved yet, and the check call below maps it to the
        // device-width button.
        int prevSelection = prefs.getInt(imageSizeKey, 0);
        boolean showReminder = prefs.getBoolean(reminderKey, false);
        selectedWidth = prefs.getFloat(sizeKey, deviceWidth);

        RadioGroup radioButtonGroup = findViewById(R.id.radioGroupWidth);
        RadioButton radioButtonDeviceWidth = findViewById(R.id.radioButtonDeviceWidth);
        AppCompatRadioButton radioButtonOriginal = findViewById(R.id.radioButtonOriginal);
        AppCompatRadioButton radioButton2048 = findViewById(R.id.radioButton2048);
        AppCompatRadioButton radioButton1200 = findViewById(R.id.radioButton1200);
        AppCompatRadioButton radioButton800 = findViewById(R.id.radioButton800);


        AppCompatCheckBox checkBox = findViewById(R.id.imageSizeCB);
        checkBox.setChecked(showReminder);
        radioButtonGroup.check(prevSelection == 0 ? radioButtonDeviceWidth.getId() : prevSelection);

        // Shows the width twice, e.g. "Device Size ( 1080 X 1080 )".
        radioButtonDeviceWidth.setText("Device Size ( " + deviceWidth + " X " + deviceWidth + " )");

        Button buttonSave = findViewById(R.id.buttonSave);
        AppCompatButton buttonDismiss = findViewById(R.id.buttonDismiss);
        buttonDismiss.setOnClickListener(this::onDismiss);
        // The lambda captures the group and checkbox, so onSave reads their state at click time.
        buttonSave.setOnClickListener(v -> onSave(radioButtonGroup, checkBox, v));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
