/*
 * Shows stickers from the paid sticker list held by the application object, loading each item's
 * description as an image URI and showing a placeholder while loading or on failure. Each bind
 * records a per-position loading state that getLoadingState exposes: 1 once loading starts, fails
 * or is cancelled, and 0 after a successful load. The list is read on every call, so the count and
 * lookups follow whatever the application list holds, and each element must be a ProductInfo or
 * the cast throws ClassCastException.
 */
package com.privevel.textcandy.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.model.ProductInfo;
import com.privevel.textcandy.utility.ApplicationClass;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private LayoutInflater inflater;
    private ApplicationClass app;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * Fixed at 200 entries, so binding or querying position 200 or above throws
     * ArrayIndexOutOfBoundsException; entries start at 0, so a position that was never bound reads
     * the same as a loaded one.
     */
    private int[] loadingStates;

    /**
     * Sets up the inflater, the loading states and the image display options.
     *
     * @param context Activity
     */
    public StickerAdapter(Activity context) {
        app = (ApplicationClass) context.getApplication();
        inflater = LayoutInflater.from(context.getApplicationContext());
        loadingStates = new int[200];

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The same application placeholder is shown while loading, for an empty URI and after a
        // failure.
        builder.showImageOnLoading(app.getPlaceholderDrawable());
        builder.showImageForEmptyUri(app.getPlaceholderDrawable());
        builder.showImageOnFail(app.getPlaceholderDrawable());
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        displayOptions = builder.build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Turns a thumbnail path into the full image path by replacing every "/th_" with "/", so
     * ".../th_star.png" becomes ".../star.png".
     */
    public String getImagePath(int index) {
        String path = ((ProductInfo) app.getPaidStickerList().get(index)).getDescription();
        path = path.replace("/th_", "/");

        return path;
    }

    public int getLoadingState(int index) {
        return loadingStates[index];
    }

    public boolean isOriginal(int index) {
        // Only a price of exactly "0" counts as original; a null price throws NullPointerException
        // here.
        return ((ProductInfo) app.getPaidStickerList().get(index)).getPrice().equals("0");
    }

    /**
     * The type is the raw price string, returned unchanged.
     */
    public String getStickerType(int index) {
        return ((ProductInfo) app.getPaidStickerList().get(index)).getPrice();
    }

    /**
     * Binds data to view, such as background, text
     *
     * @param holder   item layout view
     * @param position item index
     */
    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {
        final ProgressBar progressBar = holder.progressBar;
        imageLoader.displayImage(((ProductInfo) app.getPaidStickerList().get(position)).getDescription(), holder.imageView, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
                loadingStates[position] = 1;
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                loadingStates[position] = 0;
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed or cancelled load keeps the progress bar visible and the state at 1,
                // the same as a load still in progress.
                progressBar.setVisibility(View.VISIBLE);
                loadingStates[position] = 1;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
                loadingStates[position] = 1;
            }
        });
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.child_sticker_item_list, viewGroup, false);
        return new StickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count is read from the application list on each call; nothing in this adapter
        // notifies RecyclerView when that list changes.
        return app.getPaidStickerList().size();
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageView;
        private ProgressBar progressBar;

        /**
         * Receives childView as parameter and get all subviews and save.
         *
         * @param view Child View
         */
        public StickerViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
