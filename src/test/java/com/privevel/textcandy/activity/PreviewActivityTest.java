/*
 * Starts PreviewActivity with an image path and an ads-purchased flag as intent extras. It then
 * checks the shown image, the share buttons, the ad banner and interstitial, the download toast
 * and the hashtag copy. start idles the main looper after setup so that posted work has run before
 * assertions. heldAd reads the interstitial through reflection on BaseAdActivity. Installed share
 * targets are faked through Robolectric's package manager shadow.
 */
package com.privevel.textcandy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.privevel.textcandy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    /**
     * The share tests only compare this address with the stream extra, so no file is needed behind
     * it.
     */
    private static final String IMAGE = "file:///saved/TextCandy_1.png";

    private static PreviewActivity start(String imagePath, boolean adsPurchased) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("image_path", imagePath).putExtra("is_ads_purchased", adsPurchased);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static InterstitialAd heldAd(PreviewActivity activity) throws Exception {
        // The field is declared on BaseAdActivity and is not public, so it is looked up there and
        // made accessible.
        Field field = BaseAdActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(activity);
    }

    @Test
    public void showsTheSavedImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 7 by 5 bitmap, so a width of 7 on the shown drawable identifies this file.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView image = start(Uri.fromFile(file).toString(), false).findViewById(R.id.imageView);
        // The image loads off the main thread. The loop polls up to 100 times at 50 ms, about five
        // seconds, running posted callbacks each time.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void facebookAndInstagramShareOnlyWhenInstalled() {
        // Each pair holds a package name and the app name the toast uses.
        String[][] targets = {{"com.facebook.katana", "Facebook"}, {"com.instagram.android", "Instagram"}};
        int[] buttons = {R.id.imageViewFacebook, R.id.imageViewInstaGram};
        for (int i = 0; i < 2; i++) {
            PreviewActivity activity = start(IMAGE, true);
            activity.findViewById(buttons[i]).performClick();
            // Before the package is installed, no share activity starts and only the toast
            // appears.
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            assertEquals("Sorry! " + targets[i][1] + " was not installed on your device. Tap on more.", ShadowToast.getTextOfLatestToast());

            PackageInfo app = new PackageInfo();
            app.packageName = targets[i][0];
            // Installs the package, then registers a resolver entry for an image send intent so
            // that the app finds a share activity in it.
            shadowOf(activity.getPackageManager()).installPackage(app);
            ResolveInfo target = new ResolveInfo();
            target.activityInfo = new ActivityInfo();
            target.activityInfo.packageName = targets[i][0];
            target.activityInfo.name = targets[i][0] + ".Share";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);
            activity.findViewById(buttons[i]).performClick();
            Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The share intent is aimed at the installed package and carries the image address as
            // its stream.
            assertEquals(targets[i][0], share.getPackage());
            assertEquals(Uri.parse(IMAGE), share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void moreSharesToAnyAppAndItsReturnShowsTheInterstitial() throws Exception {
        PreviewActivity activity = start(IMAGE, false);
        // Without the purchase, one ad view is placed in the banner layout and an interstitial is
        // loaded.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layout_ads)).getChildCount());
        InterstitialAd loaded = heldAd(activity);
        assertNotNull(loaded);

        activity.findViewById(R.id.imageViewMore).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // No package is set, so any app may take the share through the chooser.
        assertNull(share.getPackage());
        assertEquals(Uri.parse(IMAGE), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Returning from the chooser, even cancelled, shows the interstitial. A new one then
        // replaces it, so the held instance changes.
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertNotSame("shown, dismissed and replaced", loaded, heldAd(activity));

        PreviewActivity purchased = start(IMAGE, true);
        // With ads purchased, there is no banner child and no interstitial is loaded.
        assertEquals(0, ((ViewGroup) purchased.findViewById(R.id.layout_ads)).getChildCount());
        assertNull(heldAd(purchased));
    }

    @Test
    public void downloadToastsAndHashtagTapCopiesTheTag() {
        // Starts with ads purchased so no ad work runs during the clicks.
        PreviewActivity activity = start(IMAGE, true);
        activity.findViewById(R.id.imageViewDownload).performClick();
        assertEquals("Image Saved on Gallery[TextCandy Directory]", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.text_view_preview_hash).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#TextCandy", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Hashtag #TextCandy copied..", ShadowToast.getTextOfLatestToast());
    }
}
