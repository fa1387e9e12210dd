/*
 * Shows template thumbnails, each loaded from a drawable resource through the shared image loader,
 * with a ring marker on selected items. Each bind records in notLoaded whether its position has
 * finished loading. A click forwards the item and its position to the listener only when the
 * thumbnail loaded successfully, and otherwise shows a toast. setTemplate swaps one item in the
 * caller's list and rebinds that row, which is how a changed selected flag reaches the screen.
 */
package com.privevel.textcandy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.model.SelectableItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty default with the caller's list, which must support set
     * for setTemplate to work.
     */
    private List<SelectableItem> templates = Collections.emptyList();
    private boolean[] notLoaded;
    private OnTemplateClickListener clickListener = null;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    /**
     * Receives context and a item list and initializes the all.
     *
     * @param context   Activity context
     * @param templates item list
     */
    public TemplateAdapter(Context context, List<SelectableItem> templates) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.templates = templates;

        // The primary light color fills the image view while loading, for an empty URI and after a
        // failure, and loaded bitmaps fade in over 400 ms.
        ColorDrawable color = new ColorDrawable(context.getResources().getColor(R.color.colorPrimaryLight));
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.displayer(new FadeInBitmapDisplayer(400));
        builder.showImageOnLoading(color);
        builder.showImageForEmptyUri(color);
        builder.showImageOnFail(color);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        displayOptions = builder.build();
        imageLoader = ImageLoader.getInstance();

        // Fixed at 1000 entries, so positions of 1000 and above throw
        // ArrayIndexOutOfBoundsException; entries start false, so a position whose load never
        // started is treated as loaded.
        notLoaded = new boolean[1000];
    }

    private SelectableItem getTemplate(int position) {
        return templates.get(position);
    }

    private boolean isNotLoaded(int position) {
        return notLoaded[position];
    }
    /**
     * Binds data to view, such as background, text
     *
     * @param holder   item layout view
     */
    @Override
    public void onBindViewHolder(final TemplateViewHolder holder, final int position) {
        imageLoader.displayImage("drawable://" + templates.get(position).getCount(), holder.imageView, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // notLoaded[] is true while loading, after a failure or after a cancel, and false
                // only after a successful load.
                notLoaded[position] = true;
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                notLoaded[position] = false;
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                notLoaded[position] = true;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                notLoaded[position] = true;
            }
        });
        // The ring reflects the item's selected flag as of this bind and changes only when the row
        // is bound again, for example after setTemplate.
        holder.ringProgressBar.setVisibility(templates.get(position).isSelected() ? View.VISIBLE : View.GONE);
        // The bind-time position is passed twice, once to look up the load state and once to pick
        // the item handed to the listener.
        holder.itemView.setOnClickListener((View v) -> onItemClick(holder, position, position, v));
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.child_template, viewGroup, false);
        return new TemplateViewHolder(view);
    }

    private void onItemClick(TemplateViewHolder holder, int loadPosition, int position, View v) {
        int pos = holder.getAdapterPosition();
        // Clicks are ignored while holder.getAdapterPosition() returns NO_POSITION.
        if (pos != RecyclerView.NO_POSITION) {
            // The listener fires only after a successful load, because isNotLoaded is false then.
            // Otherwise a toast asks the user to wait.
            if (!isNotLoaded(loadPosition)) {
                if (clickListener != null)
                    clickListener.onTemplateClick(getTemplate(position), position);
            } else
                Toast.makeText(context, "Please wait for image load!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Throws IndexOutOfBoundsException for pos outside the list; the notLoaded entry for pos stays
     * as it is until the rebind starts a new load.
     */
    public void setTemplate(SelectableItem item, int pos) {
        templates.set(pos, item);
        notifyItemChanged(pos);
    }

    /**
     * Registers listener to item click
     * @param listener Listener
     */
    public void setOnItemClickListener(OnTemplateClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hides RecyclerView.ViewHolder.itemView but holds the same view that was passed to super.
         */
        private View itemView;
        private AppCompatImageView imageView;
        private ProgressBar progressBar, ringProgressBar;

        /**
         * Receives childView and get all subviews and save.
         *
         * @param view Child View
         */
        public TemplateViewHolder(View view) {
            super(view);
            itemView = view;
            imageView = view.findViewById(R.id.imageView);
            progressBar = view.findViewById(R.id.progressBarFull);
            ringProgressBar = view.findViewById(R.id.ringProgressBar);
            // The full progress bar starts hidden, and no other code in this adapter shows it.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Interface will be used listening to item click
     */
    public interface OnTemplateClickListener {
        void onTemplateClick(SelectableItem item, int position);
    }
}
