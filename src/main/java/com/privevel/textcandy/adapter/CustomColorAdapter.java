/*
 * Shows a list of custom colors, each as a circle filled with the color and its code as text, with
 * a delete icon that appears only in editable mode. The adapter keeps the caller's list object,
 * not a copy, so a delete removes the item from that same list, refreshes the rows and then
 * reports the removed index to the delete listener. setEditable only stores the flag, so rows
 * already on screen keep their icon state until they are bound again.
 */
package com.privevel.textcandy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.model.ColorItem;
import com.privevel.textcandy.views.CircleView;

import java.util.Collections;
import java.util.List;

public class CustomColorAdapter extends RecyclerView.Adapter<CustomColorAdapter.CustomColorViewHolder> {

    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty default with its own list, and that list must support
     * remove, or a delete throws UnsupportedOperationException.
     */
    private List<ColorItem> colors = Collections.emptyList();
    private boolean editable = false;
    private OnCustomColorDeleteListener listener = null;

    /**
     * Receives context and a item list and initializes the all.
     *
     * @param context       Activity context
     * @param colorCodeList item list
     */
    public CustomColorAdapter(Context context, List<ColorItem> colorCodeList) {
        inflater = LayoutInflater.from(context);
        colors = colorCodeList;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setOnDeleteListener(OnCustomColorDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * notifyItemRemoved animates the removal, and the full refresh after it rebinds every row so
     * that each click handler captures a position matching the shortened list; for example, after
     * index 1 of 4 is removed, the item that was at index 3 is bound again as 2.
     */
    private void removeColor(int position) {
        colors.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * Binds data to view, such as background, text
     *
     * @param holder   item layout view
     * @param position item index
     */
    @Override
    public void onBindViewHolder(CustomColorViewHolder holder, final int position) {
        holder.deleteIcon.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        // The color code must be in a form Color.parseColor accepts, such as "#RRGGBB"; anything
        // else throws IllegalArgumentException during binding.
        holder.circleView.setHexColor(Color.parseColor(colors.get(position).getColorCode()));
        holder.colorName.setText(colors.get(position).getColorCode());
        holder.deleteIcon.setOnClickListener((View v) -> onDeleteClick(holder, position, v));
    }

    @Override
    public CustomColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.child_custom_color, viewGroup, false);
        return new CustomColorViewHolder(view);
    }

    /**
     * pos only decides whether the click counts, while the bind-time position is the one removed
     * and reported, and the listener runs after the item is already gone from the list.
     */
    private void onDeleteClick(CustomColorViewHolder holder, int position, View v) {
        int pos = holder.getAdapterPosition();
        if (pos != RecyclerView.NO_POSITION) {
            removeColor(position);
            if (listener != null)
                listener.onColorDelete(position);
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    class CustomColorViewHolder extends RecyclerView.ViewHolder {

        /**
         * Color name.
         */
        private AppCompatTextView colorName;
        private CircleView circleView;
        /**
         * Delete this custom color
         */
        private AppCompatImageView deleteIcon;

        /**
         * Receives childView as parameter and get all subviews and save.
         *
         * @param view Child View
         */
        public CustomColorViewHolder(View view) {
            super(view);
            colorName = view.findViewById(R.id.text);
            circleView = view.findViewById(R.id.circleView);
            deleteIcon = view.findViewById(R.id.imageViewDelete);
        }
    }

    /**
     * Interface will be used listening to item click
     */
    public interface OnCustomColorDeleteListener {
        void onColorDelete(int position);
    }
}
