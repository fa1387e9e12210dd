/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry reachable here). It serves a
 * blank ad and calls the callbacks in their real order; it shows nothing and contacts no server.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
