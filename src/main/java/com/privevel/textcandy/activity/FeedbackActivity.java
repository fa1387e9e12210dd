/*
 * Collects a feedback message, its topic and a block of app, purchase, preference and device
 * details, then hands them to a mail app through an ACTION_SEND intent. onCreate fills the shared
 * deviceInfo buffer and adds a GLSurfaceView whose renderer is this activity. When the GL thread
 * creates its surface, onSurfaceCreated appends the renderer, vendor and version strings and hides
 * the view again on the UI thread. sendFeedback validates the form, joins the message with
 * deviceInfo and launches the intent through feedbackLauncher, whose callback shows a toast and
 * closes the activity.
 */
package com.privevel.textcandy.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.privevel.textcandy.R;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.PurchasePrefs;
import com.privevel.textcandy.utility.StorageHelper;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FeedbackActivity extends AppCompatActivity implements GLSurfaceView.Renderer {

    /**
     * Lets sendFeedback choose between a mail-app intent launched directly and a chooser.
     */
    private StorageHelper packageChecker;
    private AppCompatEditText messageInput;
    private AppCompatSpinner topicSpinner;
    private GLSurfaceView glView;
    /**
     * Appended on the UI thread in onCreate and on the GL thread in onSurfaceCreated, and
     * StringBuffer's synchronized methods keep each append whole. Its contents at send time go
     * into the message, so the GL lines are absent if the surface has not yet been created.
     */
    private StringBuffer deviceInfo;

    /* When feedback result received display message and close*/
    ActivityResultLauncher<Intent> feedbackLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                onFeedbackResult(result);
            });

    /**
     * The ActivityResult is not inspected, so the toast appears and the activity finishes for
     * every result code, including when the user backs out of the mail app.
     */
    private void onFeedbackResult(ActivityResult result) {
        Toast.makeText(getApplicationContext(), R.string.str_feedback_response, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void onSendClicked(View v) {
        sendFeedback();
    }

    /**
     * Touches a view, so it has to run on the UI thread; onSurfaceCreated posts it with
     * runOnUiThread because it is called on the GL thread.
     */
    private void hideGlView() {
        glView.setVisibility(View.GONE);
    }

    /**
     * Shared by the Send button and the toolbar send action. Validation checks the topic before
     * the message, and the first failing check shows a toast and returns without launching
     * anything.
     */
    private void sendFeedback() {

        String message = messageInput.getText().toString().trim();
        // Position 0 is the "select topic" placeholder added first in onCreate, so it counts as no
        // choice.
        if (topicSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(getApplicationContext(), R.string.select_topic, Toast.LENGTH_SHORT).show();
            return;
        }
        // The text was already trimmed, so whitespace-only input is rejected here too.
        if (message.length() <= 0) {
            Toast.makeText(getApplicationContext(), R.string.enter_valid_message, Toast.LENGTH_SHORT).show();
            return;
        }
        // Body layout is the user's text, a blank line, then the collected details, e.g. "Message:
        // Crash on save\n\nApp: ...\nVersion: ...\n".
        message = "Message: " + message + "\n\n";
        message += deviceInfo.toString();

        // For the Bug Report topic the subject is "Android==>", the app name, " : " and that
        // topic's text.
        String subject = "Android==>" + getString(R.string.app_name) + " : " + topicSpinner.getSelectedItem().toString();
        // When this mail package is installed, the intent is pinned to one of its activities and
        // launched directly; otherwise the user picks an app from a chooser.
        if (packageChecker.isPackageInstalled("com.google.android.gm")) {
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            final PackageManager pm = getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
            ResolveInfo best = null;
            // Every match is checked and best is overwritten, so the last activity whose package
            // ends in ".gm" or whose class name contains "gmail" wins.
            for (final ResolveInfo info : matches)
                if (info.activityInfo.packageName.endsWith(".gm")
                        || info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            // If nothing matched, the intent stays implicit and is launched without the chooser
            // used in the else branch.
            if (best != null)
                intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, message);

            feedbackLauncher.launch(intent);
        } else {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            emailIntent.setType("text/plain");
            // The chooser wraps the plain-text intent, and its result still arrives through
            // feedbackLauncher.
            feedbackLauncher.launch(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ApplicationClass app = (ApplicationClass) getApplication();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.txt_write_feedback));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Built from the application context; this class only calls isPackageInstalled on it.
        packageChecker = new StorageHelper(getApplicationContext());

        messageInput = findViewById(R.id.editTextMessage);
        // Same preference file and keys that ImagePreferencesActivity writes, so the defaults
        // false and 0.0 appear in the report when nothing has been saved.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("image_properties", Context.MODE_PRIVATE);
        boolean showReminder = preferences.getBoolean("reminder", false);
        float size = preferences.getFloat("size", 0.0F);


        topicSpinner = findViewById(R.id.spinner_topic);
        List<String> topics = new ArrayList<>();
        topics.add(getString(R.string.txt_select_topic));
        topics.add(getString(R.string.txt_question));
        topics.add(getString(R.string.txt_request));
        topics.add(getString(R.string.txt_bug_report));
        topics.add(getString(R.string.txt_other_message));

        // Maps each pack key, as held in the app's owned sticker names, to a one-letter code for
        // the Cust Id line; list order fixes the letter order.
        List<StickerCode> codes = new ArrayList<>();
        codes.add(new StickerCode("sticker_botanic", "a"));
        codes.add(new StickerCode("sticker_geometry", "b"));
        codes.add(new StickerCode("sticker_greetings", "c"));
        codes.add(new StickerCode("sticker_halloween", "d"));
        codes.add(new StickerCode("sticker_hipster", "e"));
        codes.add(new StickerCode("sticker_hipster_geometry", "f"));
        codes.add(new StickerCode("sticker_love", "g"));
        codes.add(new StickerCode("sticker_quotes_frame", "h"));
        codes.add(new StickerCode("sticker_sacred_geometry", "i"));
        codes.add(new StickerCode("sticker_summer", "j"));
        codes.add(new StickerCode("sticker_tea_coffee", "k"));
        codes.add(new StickerCode("sticker_typeword", "l"));
        codes.add(new StickerCode("sticker_vintage_label", "m"));
        codes.add(new StickerCode("sticker_birthday", "n"));
        codes.add(new StickerCode("sticker_meme", "o"));

        boolean removeAds = PurchasePrefs.isAdsPurchased(getApplicationContext());
        boolean allStickers = PurchasePrefs.isAllStickersPurchased(getApplicationContext());

        StringBuilder custStickerId = new StringBuilder();

        // Owning every sticker replaces the per-pack letters with one fixed code, and the ads
        // letter is not added in that case.
        if (allStickers)
            custStickerId = new StringBuilder("ab357ls");
        else {
            // Example: owning the botanic and love packs with ads removed appends "a", then "g",
            // then "p", giving "agp".
            for (int i = 0; i < codes.size(); i++) {
                if (app.getStickerNames().contains(codes.get(i).key))
                    custStickerId.append(codes.get(i).code);
            }
            if (removeAds)
                custStickerId.append("p");
        }
        deviceInfo = new StringBuffer();
        // The first exception skips the rest of this block; if getPackageInfo throws
        // NameNotFoundException, no lines are added here and only the GL lines follow.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;

            deviceInfo.append("App: ").append(getApplicationContext().getString(R.string.app_name)).append("\n");
            deviceInfo.append("Version: ").append(version).append("\n");
            deviceInfo.append("Version Code: ").append(versionCode).append("\n");
            // Left out when no pack and no ad removal are owned, because the builder then stays
            // empty.
            if (!custStickerId.toString().equals(""))
                deviceInfo.append("Cust Id: ").append(custStickerId).append("\n");
            deviceInfo.append("MODEL: ").append(android.os.Build.MODEL).append("\n");
            deviceInfo.append("Manufacture: ").append(android.os.Build.MANUFACTURER).append("\n");
            deviceInfo.append("Brand: ").append(android.os.Build.BRAND).append("\n");
            deviceInfo.append("SDK: ").append(android.os.Build.VERSION.SDK_INT).append("\n");
            deviceInfo.append("BOARD: ").append(android.os.Build.BOARD).append("\n");
            deviceInfo.append("Android Version Code: ").append(android.os.Build.VERSION.RELEASE).append("\n");
            deviceInfo.append("Image Size Reminder: ").append(showReminder).append("\n");
            deviceInfo.append("Image Size: ").append(size).append("\n");
            // checkSelfPermission and runtime permissions start at API 23, so older devices get no
            // permission lines.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deviceInfo.append("Permission Write: ").append(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED).append("\n");
                deviceInfo.append("Permission Read: ").append(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED).append("\n");
                deviceInfo.append("Permission Camera: ").append(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, topics);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        topicSpinner.setAdapter(spinnerArrayAdapter);

        // getGlEsVersion comes from the device configuration, so this line is added even if the GL
        // surface is never created.
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        deviceInfo.append("GL version:").append(configurationInfo.getGlEsVersion()).append("\n");

        //Create an instance of our GlSurfaceView
        glView = new GLSurfaceView(this);

        //This is just used to get GL information
        glView.setRenderer(this);

        //Add view to layout
        ViewGroup parent = (ViewGroup) messageInput.getParent();
        // The GL thread only creates the surface and calls onSurfaceCreated once the view is
        // attached to the window; it goes into the message field's parent.
        parent.addView(glView);

        AppCompatButton buttonSend = findViewById(R.id.buttonSendFeedback);
        // Same path as the toolbar send action in onOptionsItemSelected.
        buttonSend.setOnClickListener(this::onSendClicked);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_menu, menu);
        return true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Neither check returns early, so super still receives every item.
        if (item.getItemId() == android.R.id.home)
            finish();
        if (item.getItemId() == R.id.action_send_feedback)
            sendFeedback();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onSurfaceCreated(final GL10 gl, EGLConfig config) {
        try {
            // Runs on the GL thread with a current GL context, which glGetString needs to return
            // these strings.
            deviceInfo.append("RENDERER: ").append(gl.glGetString(GL10.GL_RENDERER)).append("\n");
            deviceInfo.append("VENDOR: ").append(gl.glGetString(GL10.GL_VENDOR)).append("\n");
            deviceInfo.append("VERSION: ").append(gl.glGetString(GL10.GL_VERSION)).append("\n");

            // Hidden as soon as the strings are read, and also on failure, so the surface is only
            // on screen briefly.
            runOnUiThread(this::hideGlView);
        } catch (Exception e) {
            runOnUiThread(this::hideGlView);
            e.printStackTrace();
        }
    }

    /**
     * Pairs a pack key from the app's sticker names with its one-letter code; onCreate reads both
     * fields directly.
     */
    private static class StickerCode {
        private String key;
        private String code;

        StickerCode(String key, String code) {
            this.key = key;
            this.code = code;
        }
    }

}
