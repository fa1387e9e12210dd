/*
 * Loads the native "secrets" library when the class is first initialized and exposes one native
 * method.
 */
package com.privevel.textcandy;

public final class Secrets {
    static {
        System.loadLibrary("secrets");
    }

    public final native String getBase64HashKey(String publicKey);
}
