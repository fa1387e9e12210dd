/*
 * Static helpers that store three boolean flags in the private preferences file my_purchase: two
 * purchase states and a one-time cache-cleared marker. Each getter returns false until its setter
 * has run. Setters use apply, so getters see the new value at once while the disk write happens in
 * the background.
 */
package com.privevel.textcandy.utility;

import android.content.Context;

public class PurchasePrefs {
    public static void setAllStickersPurchased(Context context, boolean value) {
        context.getSharedPreferences("my_purchase", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("purchase_all_stickers", value)
                .apply();
    }

    public static boolean isAllStickersPurchased(Context context) {
        return context.getSharedPreferences("my_purchase", Context.MODE_PRIVATE)
                .getBoolean("purchase_all_stickers", false);
    }

    public static void setAdsPurchased(Context context, boolean value) {
        context.getSharedPreferences("my_purchase", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("purchase_ads", value)
                .apply();
    }

    public static boolean isAdsPurchased(Context context) {
        return context.getSharedPreferences("my_purchase", Context.MODE_PRIVATE)
                .getBoolean("purchase_ads", false);
    }

    public static void setCacheCleared(Context context, boolean value) {
        context.getSharedPreferences("my_purchase", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("App_Catch_Clear", value)
                .apply();
    }

    /**
     * ApplicationClass.onCreate reads this to decide whether the one-time image cache clearing has
     * already happened.
     */
    public static boolean isCacheCleared(Context context) {
        return context.getSharedPreferences("my_purchase", Context.MODE_PRIVATE)
                .getBoolean("App_Catch_Clear", false);
    }
}
