package com.privevel.textcandy.utility;

import android.content.Context;

import com.privevel.textcandy.model.KeyValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Loads the quotes shipped in assets/quotes.txt, one "category|quote" per line.
 */
public class QuotesLoader {

    private final Context context;

    public QuotesLoader(Context context) {
        this.context = context;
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
