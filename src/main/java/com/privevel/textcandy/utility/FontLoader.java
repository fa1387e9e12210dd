package com.privevel.textcandy.utility;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a Typeface from the app's assets, keeping each one after its first load since the lists
 * ask for the same fonts on every bind. loadTypeface, getTypeface and loadFont are one operation.
 */
public class FontLoader {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static synchronized Typeface loadTypeface(Context context, String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }

    public static Typeface getTypeface(Context context, String assetPath) {
        return loadTypeface(context, assetPath);
    }

    public static Typeface loadFont(Context context, String assetPath) {
        return loadTypeface(context, assetPath);
    }
}
