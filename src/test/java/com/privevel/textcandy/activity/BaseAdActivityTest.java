/*
 * Checks BaseAdActivity's interstitial ad cycle by reading its private interstitialAd field
 * through reflection after each step. The main looper is idled first so that posted load and
 * dismiss callbacks have already run.
 */
package com.privevel.textcandy.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BaseAdActivityTest {

    private static InterstitialAd heldAd(BaseAdActivity activity) throws Exception {
        // Reflection ties these tests to the exact field name interstitialAd, so renaming the
        // field breaks them.
        Field field = BaseAdActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(activity);
    }

    @Test
    public void interstitialLoadsShowsAndReloadsAfterDismiss() throws Exception {
        BaseAdActivity activity = Robolectric.buildActivity(BaseAdActivity.class).setup().get();
        assertNotNull(activity.typeface);

        activity.loadInterstitialAd();
        // The load finishes through callbacks posted to the main looper, so the field is read only
        // after idling.
        ShadowLooper.idleMainLooper();
        InterstitialAd first = heldAd(activity);
        assertNotNull(first);

        activity.loadInterstitialAd();
        ShadowLooper.idleMainLooper();
        // The second load must leave the same instance in place, which shows a load is skipped
        // while an unshown ad is held.
        assertSame("a second load is skipped while an ad waits", first, heldAd(activity));

        activity.showInterstitialAd();
        // Right after show the field still holds the shown ad; the replacement appears only once
        // the looper runs the dismissal callback.
        assertSame(first, heldAd(activity));
        ShadowLooper.idleMainLooper();
        InterstitialAd reloaded = heldAd(activity);
        assertNotNull("dismissal loads the next ad", reloaded);
        assertNotSame(first, reloaded);
    }

    @Test
    public void purchasedAdsAreNeitherLoadedNorShown() throws Exception {
        BaseAdActivity activity = Robolectric.buildActivity(BaseAdActivity.class).setup().get();
        // The flag is set before loading, and the field then stays null even after the looper
        // idles.
        activity.adsPurchased = true;
        activity.loadInterstitialAd();
        ShadowLooper.idleMainLooper();
        assertNull(heldAd(activity));
    }
}
