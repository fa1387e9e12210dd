/*
 * Drives FeedbackActivity under Robolectric by filling its topic spinner and message field,
 * sending, and inspecting the next started activity. It checks the validation toasts, the mail
 * intent (through a chooser or sent directly), the report body with device, preference, GL and
 * purchase details, and the close-on-result.
 */
package com.privevel.textcandy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.privevel.textcandy.R;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.PurchasePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Each call builds a fresh activity through its whole lifecycle; tests that change
     * preferences, installed packages or purchase flags do so before calling it.
     */
    private FeedbackActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /** Fills the form, sends it from the button and returns the e-mail intent started. */
    private Intent send(FeedbackActivity activity, int topic, String message) {
        ((Spinner) activity.findViewById(R.id.spinner_topic)).setSelection(topic);
        ((EditText) activity.findViewById(R.id.editTextMessage)).setText(message);
        // After the click, getNextStartedActivity returns null when the activity rejected the
        // input and started nothing, which the validation test relies on.
        activity.findViewById(R.id.buttonSendFeedback).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String body(Intent sent) {
        // The activity either wraps the mail intent in a chooser or starts it directly, so
        // EXTRA_INTENT is unwrapped only in the chooser case.
        Intent mail = Intent.ACTION_CHOOSER.equals(sent.getAction())
                ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        return mail.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void topicSpinnerStartsWithPlaceholder() {
        Spinner spinner = start().findViewById(R.id.spinner_topic);
        // There are five entries and position 0 is the placeholder, so sending with topic 0 counts
        // as no topic chosen.
        assertEquals(5, spinner.getCount());
        assertEquals("Select a topic", spinner.getItemAtPosition(0));
        assertEquals("Bug report", spinner.getItemAtPosition(3));
    }

    @Test
    public void refusesNoTopicAndBlankMessageFromButtonAndMenu() {
        FeedbackActivity activity = start();
        assertNull(send(activity, 0, "hello"));
        assertEquals(activity.getString(R.string.select_topic), ShadowToast.getTextOfLatestToast());
        // A message of spaces alone is rejected like an empty one, so the check runs on trimmed
        // text.
        assertNull(send(activity, 1, "   "));
        assertEquals(activity.getString(R.string.enter_valid_message), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editTextMessage)).setText("");
        // The reset clears the earlier toast, so the next assertion can pass only if the menu path
        // raises its own toast.
        ShadowToast.reset();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_send_feedback));
        assertEquals(activity.getString(R.string.enter_valid_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sendsMailThroughChooserWithReportThenClosesOnResult() {
        // commit writes these synchronously before the activity exists, so the report below shows
        // size 1200.0 and reminder true.
        RuntimeEnvironment.getApplication().getSharedPreferences("image_properties", Context.MODE_PRIVATE)
                .edit().putFloat("size", 1200f).putBoolean("reminder", true).commit();
        FeedbackActivity activity = start();
        // The proxy answers every GL call with "gl-" plus its first argument, so the RENDERER,
        // VENDOR and VERSION lines show which constant was queried.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> "gl-" + args[0]);
        activity.onSurfaceCreated(gl, null);
        ViewGroup parent = (ViewGroup) activity.findViewById(R.id.editTextMessage).getParent();
        // The GL surface is added as the last child of the message field's parent and must stay
        // GONE.
        View glView = parent.getChildAt(parent.getChildCount() - 1);
        assertTrue(glView instanceof GLSurfaceView);
        assertEquals(View.GONE, glView.getVisibility());

        // The spaces around the message are trimmed in the body ("Message: hello"); with no mail
        // app installed, the send goes through a chooser.
        Intent sent = send(activity, 1, "  hello  ");
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        Intent mail = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Android==>TextCandy : Question", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = body(sent);
        assertTrue(body.startsWith("Message: hello\n\nApp: TextCandy\nVersion: "));
        assertTrue(body.contains("SDK: 35\n"));
        assertTrue(body.contains("Image Size Reminder: true\nImage Size: 1200.0\n"));
        assertTrue(body.contains("Permission Camera: false\nGL version:"));
        assertTrue(body.endsWith("RENDERER: gl-7937\nVENDOR: gl-7936\nVERSION: gl-7938\n"));
        // No stickers or purchases are set in this test, so the Cust Id line is absent.
        assertFalse(body.contains("Cust Id"));

        // Returning RESULT_OK for the sent intent shows the thank-you toast and finishes the
        // activity.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.str_feedback_response), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsStraightToMailAppWhenInstalled() {
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        // With this mail package installed, the activity targets it directly, so the sent intent
        // is the ACTION_SEND itself with no chooser; topic 3 gives the Bug report subject.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gmail);
        Intent sent = send(start(), 3, "crash");
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Android==>TextCandy : Bug report", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void custIdLettersFromOwnedStickersOrAllStickersPurchase() {
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        app.addStickerName("sticker_meme");
        app.addStickerName("sticker_botanic");
        PurchasePrefs.setAdsPurchased(app, true);
        // The two stickers added plus the ads purchase give one Cust Id value, and adding the
        // all-stickers purchase gives a different one, so both owned stickers and purchase flags
        // feed that line.
        assertTrue(body(send(start(), 2, "x")).contains("Cust Id: aop\n"));

        PurchasePrefs.setAllStickersPurchased(app, true);
        assertTrue(body(send(start(), 2, "x")).contains("Cust Id: ab357ls\n"));
    }
}
