/*
 * Shows a remote legal page in a WebView with JavaScript enabled. The title reads "Loading..."
 * until the page reports full progress. Links followed inside the page load into the same WebView,
 * and the home button closes the activity.
 */
package com.privevel.textcandy.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privevel.textcandy.R;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.webView);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                setTitle("Loading...");
                // WebChromeClient reports progress from 0 to 100, while the window progress bar
                // runs from 0 to 10000, so 50 percent becomes 5000.
                setProgress(progress * 100);
                if (progress == 100) {
                    setTitle(R.string.app_name);
                }
            }
        });

        webView.setWebViewClient(new UrlLoadingWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://legal.example/textcandy/legal.php");
    }

    /**
     * Finishes on the home item but still hands every item to super.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public class UrlLoadingWebViewClient extends WebViewClient {
        /**
         * Loads every URL itself and returns true, so navigation stays inside this WebView rather
         * than going to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }
}
