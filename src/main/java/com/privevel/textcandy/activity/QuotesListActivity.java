/*
 * Lets the user pick a quote in two steps: first a fixed list of categories, then the quotes of
 * the chosen category, which slide in over the category list. Choosing a quote returns it to the
 * caller as the "quote" extra with RESULT_OK. Leaving from the category list also returns
 * RESULT_OK, with an empty "quote" string. The quote cache in ApplicationClass is filled when
 * empty, and QuotesLoadTask filters it by category off the main thread. Back and home close the
 * quote list first when it is visible, and only then leave the activity.
 */
package com.privevel.textcandy.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.privevel.textcandy.R;
import com.privevel.textcandy.adapter.QuoteAdapter;
import com.privevel.textcandy.adapter.SimpleQuoteAdapter;
import com.privevel.textcandy.model.KeyValue;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.AssetStore;
import com.privevel.textcandy.utility.QuotesLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class QuotesListActivity extends AppCompatActivity implements QuoteAdapter.OnQuoteClickListener
        , SimpleQuoteAdapter.OnQuoteTextClickListener {

    private ApplicationClass application;
    private LinearLayout progressLayout;
    private RecyclerView quotesRecyclerView;
    private SimpleQuoteAdapter quotesAdapter;

    /**
     * Fixed category names; positions reported by the category adapter index into this list.
     */
    private ArrayList<String> quoteCategories;
    /**
     * Backing list of quotesAdapter. It is cleared and refilled in place with the adapter notified
     * each time, so the reference must stay the one given to the adapter.
     */
    private ArrayList<String> quotes;

    /**
     * The last slide animation, kept so the next one can stop it before starting; otherwise a
     * slide-in and a slide-out could overlap.
     */
    private YoYo.YoYoString currentAnimation;

    private void hideQuoteList() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.txt_quotes_list));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Stopping comes before forcing visibility, because the stopped animation's listener may
        // set its own visibility while it is cancelled.
        if (null != currentAnimation && currentAnimation.isRunning()) {
            currentAnimation.stop();
        }

        quotesRecyclerView.bringToFront();
        quotesRecyclerView.setVisibility(View.VISIBLE);

        // Every callback except start leaves the list GONE. That visibility is what onBackPressed
        // and the home button check to decide whether to leave the activity.
        currentAnimation = YoYo.with(Techniques.SlideOutDown).duration(250).repeat(0).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                quotesRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                quotesRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                quotesRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                quotesRecyclerView.setVisibility(View.GONE);
            }
        }).playOn(quotesRecyclerView);
    }

    private void showQuotesFor(String category) {

        if (null != currentAnimation && currentAnimation.isRunning()) {
            currentAnimation.stop();
        }

        quotesRecyclerView.bringToFront();
        quotesRecyclerView.setVisibility(View.VISIBLE);

        // Every callback keeps the list VISIBLE, so a slide-in never ends hidden, even when it is
        // cancelled.
        currentAnimation = YoYo.with(Techniques.SlideInUp).duration(250).repeat(0).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                quotesRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                quotesRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                quotesRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                quotesRecyclerView.setVisibility(View.VISIBLE);
            }
        }).playOn(quotesRecyclerView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(category + " Quotes");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A new task starts on every category selection; whichever task finishes last decides the
        // list contents.
        new QuotesLoadTask().execute(category);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quotes_selection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.txt_quotes_list));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        application = (ApplicationClass) getApplication();

        QuotesLoader quotesLoader = new QuotesLoader(getApplicationContext());

        quoteCategories = new ArrayList<>();
        quoteCategories.addAll(Arrays.asList(AssetStore.QUOTE_CATEGORIES));

        quotes = new ArrayList<>();

        // Loads only when the application-level cache is empty, so later visits reuse quotes
        // already loaded.
        if (application.getCategories().size() == 0) {
            quotesLoader.loadQuotes(application);
        }

        progressLayout = findViewById(R.id.layoutProgress);
        // Starts INVISIBLE; QuotesLoadTask shows it while filtering and sets it to GONE
        // afterwards.
        progressLayout.setVisibility(View.INVISIBLE);

        RecyclerView quotesCategoryRecyclerView = findViewById(R.id.listViewQuotesCategory);
        quotesRecyclerView = findViewById(R.id.listViewQuotes);

        QuoteAdapter quoteCategoryAdapter = new QuoteAdapter(getApplicationContext(), quoteCategories);
        quotesAdapter = new SimpleQuoteAdapter(getApplicationContext(), quotes);

        quotesCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        quotesRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        quotesCategoryRecyclerView.setAdapter(quoteCategoryAdapter);
        quotesRecyclerView.setAdapter(quotesAdapter);

        quoteCategoryAdapter.setOnQuoteClickListener(this);
        quotesAdapter.setOnQuoteClickListener(this);
    }

    @Override
    public void onQuoteTextSelected(String quote) {
        Intent intent = new Intent();
        intent.putExtra("quote", quote);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onQuoteSelected(int position) {
        // The position comes from the adapter built on this same list, so it maps directly to the
        // category name.
        String category = quoteCategories.get(position);
        showQuotesFor(category);
    }

    @Override
    public void onBackPressed() {
        // The quote list's visibility serves as the screen state: when visible, back only closes
        // the list.
        if (quotesRecyclerView.getVisibility() == View.VISIBLE) {
            hideQuoteList();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("quote", "");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (quotesRecyclerView.getVisibility() == View.VISIBLE) {
                hideQuoteList();
                // Hides the list and does not finish, so home acts like back on the quote list.
                return super.onOptionsItemSelected(item);
            }

            Intent intent = new Intent();
            intent.putExtra("quote", "");
            setResult(RESULT_OK, intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects the matching entries of the cached categories off the main thread; the shown quotes
     * list is refilled with them on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class QuotesLoadTask extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<String> found = new ArrayList<>();

            for (KeyValue keyValue : application.getCategories()) {
                // The key is lowercased and trimmed, but the category is only lowercased. For
                // example, a key " Love " matches "love" or "Love", while a category "Love "
                // matches nothing.
                if (keyValue.getKey().toLowerCase().trim().equals(params[0].toLowerCase())) {
                    found.add(keyValue.getValue());
                }
            }

            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<String> found) {
            super.onPostExecute(found);
            // Set to GONE here rather than INVISIBLE, so the layout no longer takes space once a
            // load has finished.
            progressLayout.setVisibility(View.GONE);
            quotes.clear();
            quotes.addAll(found);
            quotesAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);

            // Empties the list before filtering, so quotes from the previous category are not
            // shown while the new ones load.
            if (null != quotes && quotes.size() > 0)
                quotes.clear();

            quotesAdapter.notifyDataSetChanged();
        }
    }
}
