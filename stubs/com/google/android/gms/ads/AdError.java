/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry reachable here). It serves a
 * blank ad and calls the callbacks in their real order; it shows nothing and contacts no server.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
