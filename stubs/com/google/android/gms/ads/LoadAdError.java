/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry reachable here). It serves a
 * blank ad and calls the callbacks in their real order; it shows nothing and contacts no server.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
