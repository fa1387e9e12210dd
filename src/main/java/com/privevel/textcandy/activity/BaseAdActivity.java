/*
 * Keeps at most one preloaded interstitial ad and a shared typeface for the activities that extend
 * it. loadInterstitialAd requests an ad only when ads are not purchased and none is held. A
 * successful load stores the ad and attaches a callback that clears it on dismissal, then starts
 * the next load, or clears it when showing fails. showInterstitialAd displays whatever ad is held.
 * Subclasses must set adsPurchased before calling either method, because both check it.
 */
package com.privevel.textcandy.activity;

import android.graphics.Typeface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.privevel.textcandy.R;
import com.privevel.textcandy.utility.FontLoader;

public class BaseAdActivity extends AppCompatActivity {

    /**
     * The single cached ad. Null means none has loaded yet or the last one was dismissed or failed
     * to show; it gates both showing and starting a new load.
     */
    private InterstitialAd interstitialAd;
    public boolean adsPurchased = false;

    /**
     * Does nothing while no ad is held. The field is not cleared here but in the full-screen
     * callbacks, so a shown ad stays referenced until it is dismissed or fails.
     */
    public void showInterstitialAd() {
        if (!adsPurchased) {
            if (null == interstitialAd) {
                return;
            }

            interstitialAd.show(this);
        }
    }

    public Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        typeface = FontLoader.loadTypeface(getApplicationContext(), "fonts/Nexa Bold.ttf");
    }

    public void loadInterstitialAd() {
        if (adsPurchased) {
            return;
        }

        // Returns early when an ad is already held, so a loaded ad is never replaced by a new
        // request.
        if (null != interstitialAd) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,
                getString(R.string.ads_pop_up),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;

                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Clearing must come before reloading, because loadInterstitialAd
                                // returns at once while this field is non-null.
                                interstitialAd = null;
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // Unlike dismissal, a failure to show starts no new load, so no ad
                                // is held until loadInterstitialAd is called again.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        interstitialAd = null;
                    }
                });
    }
}
