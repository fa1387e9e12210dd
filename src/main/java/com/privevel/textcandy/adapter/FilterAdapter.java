/*
 * Shows one thumbnail per filter entry, each drawn from a single shared source image and run
 * through that entry's GPU filter. setImagePath posts work to the calling thread's looper, where a
 * thumbnail file is created from the given path, stored in imagePath, and every row is refreshed.
 * Binding loads imagePath through the image loader, then posts a second step that applies an .acv
 * curve or .png lookup filter, read from the app assets under the item's name, and replaces the
 * thumbnail with the filtered bitmap. Clicks report the bound position to the click listener.
 */
package com.privevel.textcandy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.gpu.CurveFilter;
import com.privevel.textcandy.gpu.OffscreenGpuImage;
import com.privevel.textcandy.model.TextureItem;
import com.privevel.textcandy.utility.FontLoader;
import com.privevel.textcandy.utility.StorageHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private Context context;
    private List<TextureItem> filters = Collections.emptyList();
    private String imagePath = null;
    private OnFilterClickListener clickListener = null;
    private DisplayImageOptions displayOptions;
    private Typeface typeface;

    /**
     * Receives context and a item list and initializes the all.
     *
     * @param context   Activity context
     * @param filterList item list
     */
    public FilterAdapter(Context context, List<TextureItem> filterList) {
        this.context = context;
        filters = filterList;
        // Decoded thumbnails are cached in memory and on disk, follow the EXIF orientation and use
        // RGB_565, which keeps two bytes per pixel instead of four.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        displayOptions = builder.build();

        typeface = FontLoader.getTypeface(context, "fonts/Avenir LT Std Roman.ttf");
    }

    /**
     * Any negative index other than -1 still reaches filters.get and throws
     * IndexOutOfBoundsException.
     */
    public TextureItem getFilter(int index) {
        // Returns null for -1 or for an index from size() on.
        if (index == -1 || index >= filters.size())
            return null;
        return filters.get(index);
    }

    private void updateImagePath(String path) {
        // Any exception from creating the thumbnail or updating the items is printed and dropped;
        // if createThumbnail fails, imagePath keeps its previous value and no row is refreshed.
        try {
            // Every item is handed the thumbnail path through setName, which keeps the item's
            // name, and is redrawn from the new thumbnail.
            imagePath = StorageHelper.createThumbnail(path).getAbsolutePath();
            for (int i = 0; i < filters.size(); i++) {
                filters.get(i).setName(imagePath);
                notifyItemChanged(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds data to view, such as background, text
     *
     * @param holder   item layout view
     * @param position item index
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // The label is the item's name only in row 0; every other row shows "F" plus its index,
        // for example "F3" for position 3.
        TextureItem filter = filters.get(position);
        holder.nameView.setTypeface(typeface);
        holder.nameView.setText(position == 0 ? filter.getName() : "F"+position);
        ImageLoader.getInstance().displayImage("file://" + imagePath, holder.thumbnail, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // The filtering is posted to the looper of the thread running this callback, so it
                // runs after onLoadingComplete returns; new Handler() throws if that thread has no
                // looper.
                new Handler().post(() -> {
                    applyFilter(loadedImage, filter, holder);
                });
            }

            private void applyFilter(Bitmap imageBitmap, TextureItem filterItem, FilterViewHolder holder) {
                try {
                    OffscreenGpuImage gpuImage = new OffscreenGpuImage(context);
                    gpuImage.setImage(imageBitmap);
                    String name = filterItem.getName();
                    // An item named "Original" gets no filter set here and shows the loaded image
                    // as gpuImage renders it.
                    if (!name.equals("Original")) {
                        GPUImageFilter filter;
                        InputStream inputStream;
                        // The extension is everything from the last dot, so "filters/warm.acv"
                        // gives ".acv"; a name without a dot makes lastIndexOf return -1 and
                        // substring throw, and the catch below leaves the unfiltered loaded image
                        // in place.
                        String extension = name.substring(name.lastIndexOf("."));
                        // An .acv asset is parsed into a CurveFilter, a .png asset is decoded into
                        // the lookup bitmap of a GPUImageLookupFilter, and any other extension
                        // leaves gpuImage without a filter.
                        if (extension.equalsIgnoreCase(".acv")) {
                            filter = new CurveFilter();
                            inputStream = context.getAssets().open(name);
                            ((CurveFilter) filter).loadCurve(inputStream);
                            gpuImage.setFilter(filter);
                            inputStream.close();
                            filter.destroy();
                        } else if (extension.equalsIgnoreCase(".png")) {
                            filter = new GPUImageLookupFilter();
                            inputStream = context.getAssets().open(name);
                            ((GPUImageLookupFilter) filter).setBitmap(BitmapFactory.decodeStream(inputStream));
                            gpuImage.setFilter(filter);
                            inputStream.close();
                            filter.destroy();
                        }
                    }
                    // The result is shown before gpuImage is released.
                    holder.thumbnail.setImageBitmap(gpuImage.getFilteredBitmap(imageBitmap));
                    gpuImage.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The handler receives the bind-time position, not the current adapter position, and
        // passes it on to the listener.
        holder.itemView.setOnClickListener(v -> handleFilterClick(holder, position, v));
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.child_filter, viewGroup, false));
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called on a thread that
     * has one, such as the main thread, and the update runs after this method returns.
     */
    public void setImagePath(final String path) {
        new Handler().post(() -> {
            updateImagePath(path);
        });
    }

    /**
     * Registers listener to item click
     * @param listener Listener
     */
    public void setOnFilterClickListener(OnFilterClickListener listener) {
        clickListener = listener;
    }

    private void handleFilterClick(FilterViewHolder holder, int position, View v) {
        int pos = holder.getAdapterPosition();
        // Clicks are ignored while holder.getAdapterPosition() returns NO_POSITION.
        if (pos != RecyclerView.NO_POSITION) {
            if(clickListener != null)
                clickListener.onFilterClick(position);
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hides RecyclerView.ViewHolder.itemView but holds the same view that was passed to super.
         */
        private View itemView;
        private AppCompatImageView thumbnail;
        private AppCompatTextView nameView;

        /**
         * Receives childView as parameter and get all subviews and save.
         *
         * @param view Child View
         */
        public FilterViewHolder(View view) {
            super(view);
            itemView = view;
            thumbnail = view.findViewById(R.id.imageView);
            nameView = view.findViewById(R.id.textViewFilterName);
            AppCompatImageView selector = view.findViewById(R.id.selector);
        }
    }

    /**
     * Interface will be used listening to item click
     */
    public interface OnFilterClickListener {
        void onFilterClick(int position);
    }
}
