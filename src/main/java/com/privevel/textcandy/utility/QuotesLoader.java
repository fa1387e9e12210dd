package com.privevel.textcandy.utility;

import android.content.Context;

import com.privevel.textcandy.model.ColorItem;
import com.privevel.textcandy.model.IdNamePair;
import com.privevel.textcandy.model.KeyValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The editor's starting data, used until status.db holds its own: the default colour palette and
 * the fonts shipped in assets/fonts; and the quotes shipped in assets/quotes.txt, one
 * "category|quote" per line.
 */
public class QuotesLoader {
    private final Context context;

    private static final String[] DEFAULT_COLORS = {
            "#000000", "#FFFFFF", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
            "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B",
            "#FFC107", "#FF9800", "#FF5722", "#795548", "#607D8B"
    };

    public QuotesLoader(Context context) {
        this.context = context;
    }

    public ArrayList<ColorItem> getDefaultColors() {
        ArrayList<ColorItem> colors = new ArrayList<>();
        for (int i = 0; i < DEFAULT_COLORS.length; i++) {
            colors.add(new ColorItem(i + 1, DEFAULT_COLORS[i], 0, 0));
        }
        return colors;
    }

    /**
     * One entry per file in assets/fonts, named by its file name, in listing order.
     */
    public ArrayList<IdNamePair> getDefaultFonts() {
        ArrayList<IdNamePair> fonts = new ArrayList<>();
        try {
            String[] files = context.getAssets().list("fonts");
            for (int i = 0; i < files.length; i++) {
                fonts.add(new IdNamePair(i + 1, files[i], i + 1));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fonts;
    }

    /** Adds every quote of the file to the application's cache as KeyValue(category, quote). */
    public void loadQuotes(ApplicationClass application) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("quotes.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int separator = line.indexOf('|');
                if (separator > 0) {
                    application.addTopicItem(new KeyValue(line.substring(0, separator), line.substring(separator + 1).trim()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
