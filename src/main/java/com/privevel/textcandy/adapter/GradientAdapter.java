/*
 * Shows a grid of gradient swatches, each built from one list entry of comma-separated color
 * strings, and marks the chosen swatch with a selector. Binding parses an entry's colors and sets
 * a vertical linear gradient as the label's background. A tap reports the bound position to the
 * listener. The marker moves when the caller then calls setSelectedPosition.
 */
package com.privevel.textcandy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;

import java.util.Collections;
import java.util.List;

public class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientHolder> {

    private Context context;
    /**
     * An empty default list that the constructor replaces with its argument.
     */
    private List<String> colors = Collections.emptyList();
    private int selectedPosition = -1;

    private OnColorClickListener listener = null;

    public GradientAdapter(Context context, List<String> colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public void onBindViewHolder(GradientHolder holder, int position) {

        // Each entry is a comma-separated list of color strings
        String[] split = colors.get(position).split(",");
        // For example, "#FF0000,#0000FF" splits into two strings, which are parsed into two ints.
        // Color.parseColor throws IllegalArgumentException for a string it does not recognise,
        // such as one with a space after the comma.
        final int colorValues[] = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            colorValues[i] = Color.parseColor(split[i]);
        }

        // The shader is built only when the drawable is sized. It ignores the width and height
        // arguments and runs from the top of the label to the label's current height. With null
        // positions the colors are spaced evenly, and CLAMP extends the end colors beyond that
        // range. LinearGradient needs at least two colors in the array, so each entry must hold at
        // least two.
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(
                        0,
                        0,
                        0,
                        holder.label.getHeight(),
                        colorValues,
                        null,
                        Shader.TileMode.CLAMP);
            }
        };

        PaintDrawable paint = new PaintDrawable();
        paint.setShape(new RectShape());
        paint.setShaderFactory(shaderFactory);
        holder.label.setBackground(new LayerDrawable(new PaintDrawable[]{paint}));

        holder.selector.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(view -> onColorTapped(holder, position, view));
    }

    @Override
    public GradientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GradientHolder(
                LayoutInflater
                        .from(context)
                        .inflate(R.layout.child_gradient_color_grid, parent, false));
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row so the previous marker hides and the new one shows. Passing -1 clears
     * every marker.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public String getColor(int position) {
        return colors.get(position);
    }

    /**
     * Taps are dropped when the holder is at NO_POSITION or when no listener is set.
     */
    private void onColorTapped(GradientHolder holder, int position, View view) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && listener != null) {
            listener.onColorSelected(position);
        }
    }

    public interface OnColorClickListener {
        void onColorSelected(int position);
    }

    class GradientHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView label;
        private AppCompatImageView selector;
        private View itemView;

        public GradientHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.label = itemView.findViewById(R.id.textView);
            this.selector = itemView.findViewById(R.id.selector);
        }
    }

}
