/*
 * QuotesListActivity shows a category list; tapping a category reveals that category's quotes, and
 * tapping a quote finishes with it as the result. Back first hides the quote list and then
 * finishes with an empty quote. start makes AsyncTasks run inline, so loading completes during
 * setup, and settle then gives the main looper 300 ms for posted work and animations. The last
 * test walks every category to check that each quote loaded on the application appears in exactly
 * one of them.
 */
package com.privevel.textcandy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.model.KeyValue;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.AssetStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;


@RunWith(RobolectricTestRunner.class)
public class QuotesListActivityTest {

    private QuotesListActivity activity;
    private RecyclerView categories;
    private RecyclerView quotes;

    @Before
    public void start() {
        // Must be set before the activity is built, so that its loading tasks run on the calling
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(QuotesListActivity.class).setup().get();
        categories = activity.findViewById(R.id.listViewQuotesCategory);
        quotes = activity.findViewById(R.id.listViewQuotes);
        settle();
    }

    private static void settle() {
        // Runs main-looper tasks while advancing the clock 300 ms, enough for list changes to
        // finish.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    @Test
    public void listsCategoriesAndReturnsTheTappedQuote() {
        assertEquals(AssetStore.QUOTE_CATEGORIES.length, categories.getAdapter().getItemCount());
        assertEquals(View.GONE, quotes.getVisibility());

        tap(categories, 2);
        assertEquals(View.VISIBLE, quotes.getVisibility());
        // Category 2 holds three quotes, and the first one is the result checked below.
        assertEquals(3, quotes.getAdapter().getItemCount());

        tap(quotes, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("A friend in need is a friend indeed.", shadowOf(activity).getResultIntent().getStringExtra("quote"));
    }

    @Test
    public void backClosesTheQuoteListFirstThenReturnsAnEmptyQuote() {
        tap(categories, 0);
        activity.onBackPressed();
        settle();
        // The first back press only hides the quote list, so the activity keeps running.
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, quotes.getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is still RESULT_OK, with an empty string rather than a missing extra.
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("quote"));
    }

    @Test
    public void everyLoadedQuoteFallsInExactlyOneShownCategory() {
        ApplicationClass application = (ApplicationClass) RuntimeEnvironment.getApplication();
        // getCategories returns the loaded quotes, one entry per quote, as the sum below counts
        // them.
        int loaded = application.getCategories().size();
        int shown = 0;
        for (int i = 0; i < AssetStore.QUOTE_CATEGORIES.length; i++) {
            tap(categories, i);
            int count = quotes.getAdapter().getItemCount();
            // The category's name is the failure message, so an empty category is reported by
            // name.
            assertTrue(AssetStore.QUOTE_CATEGORIES[i], count > 0);
            shown += count;
        }
        assertEquals(loaded, shown);
        for (KeyValue quote : application.getCategories()) {
            assertFalse(quote.getValue().isEmpty());
        }

        // A second activity on the same application must leave the stored quote count unchanged.
        Robolectric.buildActivity(QuotesListActivity.class).setup();
        assertEquals("the cached quotes are not loaded twice", loaded, application.getCategories().size());
    }
}
