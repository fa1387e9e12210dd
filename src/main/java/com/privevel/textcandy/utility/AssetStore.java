package com.privevel.textcandy.utility;

import android.content.Context;
import android.content.pm.PackageManager;

import com.privevel.textcandy.R;
import com.privevel.textcandy.model.SelectableItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The editor's built-in backgrounds (template thumbnails and gradients), the sticker folder, the
 * quote categories and small device checks.
 */
public class AssetStore {

    /** Quote categories as shown; the keys in assets/quotes.txt match them, case aside. */
    public static final String[] QUOTE_CATEGORIES = {
            "Love", "Life", "Friendship", "Motivation", "Happiness", "Success"
    };

    public AssetStore() {
    }

    /**
     * One entry per template: the thumbnail name "th_<name>.jpg" (the full image is "<name>.jpg")
     * and its drawable id.
     */
    public ArrayList<SelectableItem> getTemplates() {
        ArrayList<SelectableItem> templates = new ArrayList<>();
        templates.add(new SelectableItem("th_grunge1_23.jpg", R.drawable.th_grunge1_23));
        templates.add(new SelectableItem("th_paper1_01.jpg", R.drawable.th_paper1_01));
        templates.add(new SelectableItem("th_wood1_01.jpg", R.drawable.th_wood1_01));
        templates.add(new SelectableItem("th_sky1_01.jpg", R.drawable.th_sky1_01));
        return templates;
    }

    /**
     * Each gradient is a comma-separated list of two or more "#RRGGBB" colours, top to bottom.
     */
    public ArrayList<String> getGradients() {
        ArrayList<String> gradients = new ArrayList<>();
        gradients.add("#FF512F,#DD2476");
        gradients.add("#1FA2FF,#12D8FA,#A6FFCB");
        gradients.add("#F7971E,#FFD200");
        gradients.add("#7F00FF,#E100FF");
        gradients.add("#00B09B,#96C93D");
        gradients.add("#232526,#414345");
        gradients.add("#EE9CA7,#FFDDE1");
        gradients.add("#141E30,#243B55");
        return gradients;
    }

    /**
     * Folder that holds downloaded sticker pack zips and their unzipped folders; created if
     * missing.
     */
    public static File getStickerDirectory(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "stickers");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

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
