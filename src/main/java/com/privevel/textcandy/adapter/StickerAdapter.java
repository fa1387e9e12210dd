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

import f.d.a.b.c;
import f.d.a.b.d_2;
import f.d.a.b.o.a;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private LayoutInflater inflater;
    private ApplicationClass app;
    private c displayOptions;
    private d_2 imageLoader;
    private int[] loadingStates;

    /**
     * Sets up the inflater, the loading states and the image display options.
     *
     * @param context Activity
     */
    public StickerAdapter(Activity context) {
        app = (ApplicationClass) context.getApplication();
        inflater = LayoutInflater.from(context.getApplicationContext());
        // Holds a loading state for positions 0 to 199 only, whatever the list size.
        loadingStates = new int[200];

        c.b builder = new c.b();
        builder.G(app.getPlaceholderDrawable());
        builder.C(app.getPlaceholderDrawable());
        builder.E(app.getPlaceholderDrawable());
        builder.v(true);
        builder.w(true);
        builder.y(true);
        // RGB_565 stores 2 bytes per pixel and no alpha, which is half the memory of ARGB_8888.
        builder.t(Bitmap.Config.RGB_565);

        displayOptions = builder.u();
        imageLoader = d_2.j();
    }

    /**
     * The description holds the thumbnail path, so "a/th_b.png" becomes "a/b.png". Every "/th_"
     * segment is replaced.
     */
    public String getImagePath(int index) {
        String path = ((ProductInfo) app.getPaidStickerList().get(index)).getDescription();
        path = path.replace("/th_", "/");

        return path;
    }

    /**
     * 1 while loading, after a failure or after a cancel, and 0 after a successful load or before
     * the first bind.
     */
    public int getLoadingState(int index) {
        return loadingStates[index];
    }

    public boolean isOriginal(int index) {
        // Price "0" marks an original, and getStickerType returns that same price string.
        return ((ProductInfo) app.getPaidStickerList().get(index)).getPrice().equals("0");
    }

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
        // Loads the description unchanged, so the "/th_" path is kept, unlike getImagePath.
        imageLoader.f(((ProductInfo) app.getPaidStickerList().get(position)).getDescription(), holder.imageView, displayOptions, new a() {
            @Override
            public void b(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
                // Each callback writes the position captured at bind time, even if the holder has
                // since been rebound to another row.
                loadingStates[position] = 1;
            }

            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                loadingStates[position] = 0;
            }

            @Override
            public void c(String imageUri, View view, f.d.a.b.j.b failReason) {
                progressBar.setVisibility(View.VISIBLE);
                loadingStates[position] = 1;
            }

            @Override
            public void d(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
                loadingStates[position] = 1;
            }
        });
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = inflater.inflate(R.layout.child_sticker_item_list, viewGroup, false);
        return new StickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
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
            imageView = (AppCompatImageView) view.findViewById(R.id.imageView);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
}
