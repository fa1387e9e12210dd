package com.privevel.textcandy.utility;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Fixed app content and small device checks.
 */
public class AssetStore {

    /** Quote categories as shown; the keys in assets/quotes.txt match them, case aside. */
    public static final String[] QUOTE_CATEGORIES = {
            "Love", "Life", "Friendship", "Motivation", "Happiness", "Success"
    };

    /** True when the app with this exact package name is installed (a share target). */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
