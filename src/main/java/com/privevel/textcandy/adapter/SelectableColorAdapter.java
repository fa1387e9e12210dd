package com.privevel.textcandy.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.model.ColorItem;

import java.util.List;

public class SelectableColorAdapter extends RecyclerView.Adapter<SelectableColorAdapter.SelectableColorViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ColorItem> colors;
    private int selectedIndex = -1;
    private OnSelectableColorListener listener = null;

    /**
     * Receives context and a item list and initializes the all.
     *
     * @param context   Activity context
     * @param colorList item list
     */
    public SelectableColorAdapter(Context context, List<ColorItem> colorList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        colors = colorList;
    }

    private int getSelectedIndex() {
        return selectedIndex;
    }

    public String getColorName(int position) {
        // -1 and any position from size() on fall back to index 1, so the list needs at least
        // two items.
        if (position == -1 || position >= colors.size())
            position = 1;
        return colors.get(position).getColorCode();
    }

    /**
     * Binds data to view, such as background, text
     *
     * @param holder   item layout view
     * @param position item index
     */
    @Override
    public void onBindViewHolder(SelectableColorViewHolder holder, final int position) {
        String color = colors.get(position).getColorCode();
        // A type 1 item in the first position is hidden.
        if (position == 0 && colors.get(position).getType() == 1)
            holder.colorView.setVisibility(View.GONE);
        else
            holder.colorView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams layoutParams;
        if (colors.get(position).getType() == 1) {
            // A type 1 item is a 2px bar, 6dp shorter than a swatch, with 3dp vertical margins. At
            // density 2 that is 12px shorter plus 6px top and bottom, so rows keep the same
            // height.
            layoutParams = new FrameLayout.LayoutParams(2, context.getResources().getDimensionPixelSize(R.dimen.dialog_small_height) - dpToPx(6));
            layoutParams.setMargins(6, dpToPx(3), 6, dpToPx(3));
        } else
            layoutParams = new FrameLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.dialog_small_height), context.getResources().getDimensionPixelSize(R.dimen.dialog_small_height));
        layoutParams.gravity = Gravity.CENTER;
        holder.colorView.setLayoutParams(layoutParams);
        // Color.parseColor throws IllegalArgumentException on unrecognised codes.
        holder.colorView.setBackgroundColor(Color.parseColor(color));
        // Only the item at selectedIndex shows the selector, and -1 shows none.
        holder.selector.setVisibility(getSelectedIndex() == position ? View.VISIBLE : View.GONE);
        holder.colorView.setOnClickListener((View v) -> onColorClick(holder, color, position, v));
    }

    @Override
    public SelectableColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.child_color_grid, viewGroup, false);
        return new SelectableColorViewHolder(view);
    }

    private void onColorClick(SelectableColorViewHolder holder, String colorCode, int position, View v) {
        int pos = holder.getAdapterPosition();
        // Clicks are ignored while holder.getAdapterPosition() returns NO_POSITION or no listener is set.
        if (pos != RecyclerView.NO_POSITION && listener != null) {
            listener.onColorSelected(colorCode, position);
        }
    }

    public void setOnColorClickListener(OnSelectableColorListener listener) {
        this.listener = listener;
    }

    private static int dpToPx(int dp) {
        // Uses the system display density and truncates, so 3dp at density 1.5 gives 4px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * -1 clears the selection. Every row is rebound so the old and new selector icons both update.
     */
    public void setSelectedIndex(int idx) {
        selectedIndex = idx;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    class SelectableColorViewHolder extends RecyclerView.ViewHolder {

        /**
         * Color swatch.
         */
        private FrameLayout colorView;
        /**
         * Selection icon
         */
        private AppCompatImageView selector;


        /**
         * Receives childView as parameter and get all subviews and save.
         *
         * @param view Child View
         */
        public SelectableColorViewHolder(View view) {
            super(view);
            selector = view.findViewById(R.id.selector);
            colorView = view.findViewById(R.id.childRelativeLayout);
        }
    }

    /**
     * Interface will be used listening to item click
     */
    public interface OnSelectableColorListener {
        void onColorSelected(String colorCode, int position);
    }
}
