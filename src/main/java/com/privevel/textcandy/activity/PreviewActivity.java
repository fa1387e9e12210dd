/*
 * Shows a finished image whose URI arrives as the "image_path" string extra, and offers sharing to
 * two named apps or to any app. Banner and interstitial ads appear unless the launching intent
 * marks ads as purchased. onCreate reads the extras, starts the interstitial load and the banner,
 * and wires the four icons to onClick. Each share goes through shareLauncher, so returning from
 * the share target triggers showInterstitialAd. A line of hashtag text copies the tag to the
 * clipboard when tapped.
 */
package com.privevel.textcandy.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privevel.textcandy.R;
import com.privevel.textcandy.utility.ApplicationClass;
import com.privevel.textcandy.utility.AssetStore;
import com.privevel.textcandy.utility.ImageSaver;

public class PreviewActivity extends BaseAdActivity implements View.OnClickListener {

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts. Every returned result, whatever its code, leads to an interstitial attempt.
     */
    ActivityResultLauncher<Intent> shareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onShareResult(result));

    /**
     * Filled from the "image_path" extra in onCreate and handed to every share call.
     */
    private Uri imageUri = null;

    private void onShareResult(ActivityResult activityResult) {
        showInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Every tap first plays a 350 ms pulse on the tapped view, whichever branch runs next.
        YoYo.with(Techniques.Pulse).duration(350).repeat(0).playOn(v);

        Toast toast;

        if (v.getId() == R.id.imageViewDownload) {
            toast = Toast.makeText(this, "Image Saved on Gallery[TextCandy Directory]", Toast.LENGTH_SHORT);
        } else if (v.getId() == R.id.imageViewFacebook) {
            // Shares only when this package is installed; otherwise control falls through to the
            // toast below. A share branch returns at once so no toast is shown after it.
            if (AssetStore.isAppInstalled(getApplicationContext(), "com.facebook.katana")) {
                ImageSaver.shareImage(imageUri, this, "com.facebook", "image/*", shareLauncher);
                return;
            }

            toast = Toast.makeText(getApplicationContext(), "Sorry! Facebook was not installed on your device. Tap on more.", Toast.LENGTH_SHORT);
        } else if (v.getId() == R.id.imageViewInstaGram) {
            if (AssetStore.isAppInstalled(getApplicationContext(), "com.instagram.android")) {
                ImageSaver.shareImage(imageUri, this, "com.instagram.android", "image/*", shareLauncher);
                return;
            }

            toast = Toast.makeText(getApplicationContext(), "Sorry! Instagram was not installed on your device. Tap on more.", Toast.LENGTH_SHORT);
        } else if (v.getId() == R.id.imageViewMore) {
            // Passes null as the package, unlike the two branches above, and needs no
            // installed-app check.
            ImageSaver.shareImage(imageUri, this, null, "image/*", shareLauncher);
            return;
        } else {
            return;
        }

        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The cast requires the app's Application to be ApplicationClass; its display options are
        // used for the image load below.
        ApplicationClass application = (ApplicationClass) getApplication();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setTitle(R.string.image_preview);

        // Finds the toolbar's title view by matching its text against the toolbar title, so the
        // shared typeface is applied only to the title and not to other text children.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof AppCompatTextView) {
                AppCompatTextView tv = (AppCompatTextView) v;
                if (tv.getText().equals(toolbar.getTitle())) {
                    tv.setTypeface(typeface);
                    break;
                }
            }
        }

        LinearLayout layout = findViewById(R.id.layout_ads);

        // Must be read before loadInterstitialAd, which returns at once when the flag is true. A
        // missing extra defaults to false, so ads are shown.
        adsPurchased = getIntent().getBooleanExtra("is_ads_purchased", false);

        imageUri = Uri.parse(getIntent().getStringExtra("image_path"));

        if (!adsPurchased) {
            loadInterstitialAd();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Converts the screen width from pixels to dp for the adaptive banner size. For
            // example, 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
            int adWidth = (int) (metrics.widthPixels / metrics.density);

            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

            // The layout width is the full screen in pixels, while the height wraps to the
            // banner's own height.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(metrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);

            AdView mAdView = new AdView(this);
            mAdView.setAdSize(adSize);
            mAdView.setAdUnitId(getResources().getString(R.string.ads_banner));

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setLayoutParams(param);
            layout.addView(mAdView);
        }

        AppCompatImageView imageViewResult = findViewById(R.id.imageView);

        AppCompatImageView download = findViewById(R.id.imageViewDownload);
        AppCompatImageView facebook = findViewById(R.id.imageViewFacebook);
        AppCompatImageView instaGram = findViewById(R.id.imageViewInstaGram);
        AppCompatImageView more = findViewById(R.id.imageViewMore);

        download.setOnClickListener(this);
        facebook.setOnClickListener(this);
        instaGram.setOnClickListener(this);
        more.setOnClickListener(this);

        if (null != imageUri)
            ImageLoader.getInstance().displayImage(imageUri.toString(), imageViewResult, application.getDisplayOptions());

        TextView textViewPreviewHash = findViewById(R.id.text_view_preview_hash);

        String hashText = "Tap #TextCandy to use this hashtag in your message.";
        Spannable wordToSpan = new SpannableString(hashText);

        // Indices 4 to 14 (end exclusive) colour exactly "#TextCandy": "Tap " takes 0 to 3 and the
        // ten-character tag ends at 13.
        wordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),
                R.color.colorPrimary1)), 4, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewPreviewHash.setText(wordToSpan);
        // Tapping anywhere on the line copies the tag, not only the coloured part.
        textViewPreviewHash.setOnClickListener(new HashtagCopyListener());
        textViewPreviewHash.setTypeface(typeface);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the menu event is consumed even for ids other than home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private class HashtagCopyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", "#TextCandy");
                // A missing clipboard service skips the copy, but the confirmation toast still
                // shows. Any exception is printed and swallowed, so a failed copy never closes the
                // screen.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(getApplicationContext(), "Hashtag #TextCandy copied..", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
