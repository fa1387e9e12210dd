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

public class ColorGridAdapter extends RecyclerView.Adapter<ColorGridAdapter.ColorGridViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ColorItem> colors;
    private int selectedIndex = -1;
    private OnColorGridClickListener listener = null;

    /**
     * Receives context and a item list and initializes the all.
     *
     * @param context   Activity context
     * @param colorList item list
     */
    public ColorGridAdapter(Context context, List<ColorItem> colorList) {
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
    public void onBindViewHolder(ColorGridViewHolder holder, final int position) {
        String color = colors.get(position).getColorCode();
        // A type 1 item in the first position is hidden.
        if (position == 0 && colors.get(position).getType() == 1)
            holder.colorView.setVisibility(View.GONE);
        else
            holder.colorView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams layoutParams;
        if (colors.get(position).getType() == 1) {
            // A type 1 item is a 2px bar, 6dp shorter than a swatch, with 3dp margins above and
            // below. At density 2 that is 12px shorter with 6px margins, which fills the same
            // height. The horizontal margins are 6 raw pixels.
            layoutParams = new FrameLayout.LayoutParams(2, context.getResources().getDimensionPixelSize(R.dimen.dialog_small_height) - dpToPx(6));
            layoutParams.setMargins(6, dpToPx(3), 6, dpToPx(3));
        } else
            layoutParams = new FrameLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.dialog_small_height), context.getResources().getDimensionPixelSize(R.dimen.dialog_small_height));
        layoutParams.gravity = Gravity.CENTER;
        holder.colorView.setLayoutParams(layoutParams);
        // Color.parseColor throws IllegalArgumentException on unrecognised codes, so codes must
        // look like "#RRGGBB".
        holder.colorView.setBackgroundColor(Color.parseColor(color));
        // The selector shows only at selectedIndex, and -1 matches no item.
        holder.selector.setVisibility(getSelectedIndex() == position ? View.VISIBLE : View.GONE);
        // The click reports the color and position captured at bind time.
        holder.colorView.setOnClickListener((View v) -> handleColorClick(holder, color, position, v));
    }

    @Override
    public ColorGridViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.child_color_grid, viewGroup, false);
        return new ColorGridViewHolder(view);
    }

    private void handleColorClick(ColorGridViewHolder holder, String colorCode, int position, View v) {
        int pos = holder.getAdapterPosition();
        // Nothing happens while holder.getAdapterPosition() returns NO_POSITION or no listener is set.
        if (pos != RecyclerView.NO_POSITION && listener != null) {
            listener.onColorClick(colorCode, position);
        }
    }

    public void setOnColorClickListener(OnColorGridClickListener listener) {
        this.listener = listener;
    }

    private static int dpToPx(int dp) {
        // Uses the system display density, not the context's, and truncates, so 3dp at density 1.5
        // gives 4px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    class ColorGridViewHolder extends RecyclerView.ViewHolder {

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
        public ColorGridViewHolder(View view) {
            super(view);
            selector = view.findViewById(R.id.selector);
            colorView = view.findViewById(R.id.childRelativeLayout);
        }
    }

    /**
     * Interface will be used listening to item click
     */
    public interface OnColorGridClickListener {
        void onColorClick(String colorCode, int position);
    }
}
