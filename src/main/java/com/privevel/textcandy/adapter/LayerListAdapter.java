/*
 * Lists the layers of a sticker canvas. Each row shows either the sticker's text or a thumbnail of
 * its image file, together with a drag handle and a delete button. Thumbnails load asynchronously
 * through Universal Image Loader, using display options from the application object, and a
 * progress bar shows while they load. Dragging swaps entries in the shared sticker list. Handle
 * presses and deletions are reported through the StickerActionListener. When a drag ends, the
 * holder rebinds every row so the positions captured in the click and touch lambdas match the new
 * order.
 */
package com.privevel.textcandy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.stickerview.StickerItem;
import com.privevel.textcandy.touch.ItemTouchListener;
import com.privevel.textcandy.touch.ItemTouchViewHolder;
import com.privevel.textcandy.touch.StickerActionListener;
import com.privevel.textcandy.utility.ApplicationClass;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.List;

public class LayerListAdapter extends RecyclerView.Adapter<LayerListAdapter.StickerHolder> implements ItemTouchListener {

    private Activity activity;
    private List<StickerItem> stickers;
    private StickerActionListener listener;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public LayerListAdapter(Activity activity, List<StickerItem> stickers, StickerActionListener listener) {

        this.listener = listener;

        this.activity = activity;

        imageLoader = ImageLoader.getInstance();
        // The activity's Application must be an ApplicationClass; otherwise this cast throws
        // ClassCastException.
        displayOptions = ((ApplicationClass) activity.getApplication()).getDisplayOptions();

        this.stickers = stickers;
    }

    /**
     * Searches linearly by each sticker's getIndex value, not by its list position. Returns the
     * first match, or null when nothing matches or the list is empty.
     */
    public StickerItem getStickerById(int stickerId) {

        if (stickers.size() > 0) {

            for (int i = 0; i < stickers.size(); i++) {

                if (stickers.get(i).getIndex() == stickerId)
                    return stickers.get(i);
            }
        }

        return null;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final StickerHolder holder, final int position) {

        holder.deleteButton.setOnClickListener(view -> onDeleteClick(holder, position, position, view));

        // Text stickers show their text in the label. Every other type shows an image loaded from
        // the path held in getText.
        if (stickers.get(position).getType() == StickerItem.StickerItemType.TEXT) {

            holder.progressBar.setVisibility(View.GONE);

            holder.label.setText(stickers.get(position).getText());
            holder.stickerImage.setVisibility(View.GONE);
            holder.label.setVisibility(View.VISIBLE);

        } else {

            holder.progressBar.setVisibility(View.GONE);

            String uri = "file://" + stickers.get(position).getText().replace("/file:/", "");

            // The callbacks show the progress bar while the image loads and hide it on completion,
            // failure or cancellation. Each callback uses the holder captured at this bind.
            imageLoader.displayImage(uri, holder.stickerImage, displayOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.GONE);
                }

            });
            // This black filter replaces the colorPrimary filter that the holder constructor set
            // on the image.
            holder.stickerImage.setColorFilter(Color.BLACK);
            holder.label.setVisibility(View.GONE);

            holder.stickerImage.setVisibility(View.VISIBLE);
        }

        holder.handle.setOnTouchListener((view, event) -> onRowTouch(holder, position, view, event));
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_layer, parent, false);
        return new StickerHolder(view);
    }

    /**
     * Removes the sticker by equals, then rebinds every row so the positions captured in the row
     * lambdas stay current.
     */
    public void removeSticker(StickerItem sticker) {

        stickers.remove(sticker);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference, so later swaps and removals act on the new list.
     */
    public void setStickers(List<StickerItem> stickers) {
        this.stickers = stickers;
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position) {
        // Only posts the removal notification; the stickers list itself is not changed here.
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps entries in the list shared with the caller, so the caller sees the new layer order
        // in that same list.
        Collections.swap(stickers, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    // Resolves the tapped row, reports it to the listener and removes it; otherwise asks for a refresh
    private void onDeleteClick(StickerHolder holder, int position, int index, View view) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && position <= stickers.size()) {

            int indexReal = -1;

            // This gives indexReal = index when index is below the list size, and -1 otherwise.
            // For example, with size 3, index 2 gives 2 and index 3 gives -1.
            for (int i = 0; i < stickers.size(); i++) {
                if (i == index) {
                    indexReal = i;
                    break;
                }
            }

            // The listener first receives the holder, the resolved index and the sticker's text,
            // and then the sticker itself. Both calls happen before the row's removal is
            // announced.
            if (indexReal != -1) {
                listener.onStickerAction(holder, indexReal, stickers.get(indexReal).getText());
                listener.onStickerSelected(stickers.get(index));
                onItemDismiss(indexReal);
            } else {
                Toast.makeText(activity, "Pull down to refresh list for update items.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "Pull down to refresh list for update items.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A finger-down on the handle passes the holder and its bound position to the listener.
     * Returning false leaves the event unconsumed.
     */
    private boolean onRowTouch(StickerHolder holder, int position, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onStickerClick(holder, position);
        }
        return false;
    }

    class StickerHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        private final AppCompatTextView label;
        private final AppCompatImageView handle;
        private final AppCompatImageView deleteButton;
        private final AppCompatImageView stickerImage;
        private final ProgressBar progressBar;

        StickerHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.text);
            handle = itemView.findViewById(R.id.handle);
            handle.setColorFilter(Color.GRAY);

            deleteButton = itemView.findViewById(R.id.imageViewDelete);

            stickerImage = itemView.findViewById(R.id.stickerImage);
            stickerImage.setColorFilter(activity.getResources().getColor(R.color.colorPrimary));

            progressBar = itemView.findViewById(R.id.progressBar);
        }

        @Override
        public void onItemSelected() {
            itemView
                    .setBackgroundColor(activity.getApplicationContext().getResources().getColor(R.color.black_transparent));
        }

        @Override
        public void onItemClear() {
            itemView
                    .setBackgroundColor(Color.TRANSPARENT);
            // Rebinding every row refreshes the positions captured by the delete and handle
            // lambdas after a drag.
            notifyDataSetChanged();
        }
    }
}
