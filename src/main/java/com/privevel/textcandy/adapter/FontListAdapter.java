/*
 * Shows each available font as a row that previews the sample "Abc" drawn in that font, and marks
 * at most one row with a selector view. Each font is loaded by adding the pair's name to the
 * "fonts/" asset path. A tap only reports the row's bound position to the registered listener. The
 * marker moves when the caller then calls setSelectedPosition, which refreshes just the old row
 * and the new row.
 */
package com.privevel.textcandy.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.model.IdNamePair;
import com.privevel.textcandy.utility.CustomTypefaceSpan;
import com.privevel.textcandy.utility.FontLoader;

import java.util.ArrayList;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontHolder> {

    private Context context;
    private ArrayList<IdNamePair> fonts;
    private LayoutInflater inflater;

    /**
     * Row whose selector is shown. The value -1 means none is selected, so no row matches during
     * binding.
     */
    private int selectedPosition = -1;
    /**
     * Row to refresh on the next selection change so that its marker can be hidden. It stays -1
     * until the first selection.
     */
    private int lastPosition = -1;

    private OnFontClickListener listener = null;

    public FontListAdapter(Context context, ArrayList<IdNamePair> fonts) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fonts = fonts;
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        Typeface typeface = FontLoader.getTypeface(context, "fonts/" + fonts.get(position).getName());

        // Preview sample text in the row's font
        SpannableStringBuilder sample = new SpannableStringBuilder("Abc");
        // The span covers indices 0 to 3, exactly the three letters of the sample, so the range
        // must change if the sample text changes.
        sample.setSpan(new CustomTypefaceSpan("", typeface), 0, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        holder.label.setText(sample, TextView.BufferType.SPANNABLE);

        holder.selector.setVisibility(getSelectedPosition() == position ? View.VISIBLE : View.GONE);

        // The lambda keeps the position from this bind, and that is the value the listener
        // receives.
        holder.itemView.setOnClickListener(view -> onRowClick(holder, position, view));
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.child_font_list, parent, false);
        return new FontHolder(view);
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes at most two rows rather than the whole list. For example, selecting 2 and then 5:
     * the first call finds lastPosition at -1 and rebinds only row 2. The second call rebinds row
     * 2, which now hides its marker, and then row 5. Selecting the same row twice rebinds it
     * twice.
     */
    public void setSelectedPosition(int position) {

        if (getLastPosition() != -1) {
            notifyItemChanged(getLastPosition());
        }

        this.selectedPosition = position;

        notifyItemChanged(position);

        setLastPosition(selectedPosition);
    }

    private int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    private int getLastPosition() {
        return lastPosition;
    }

    private void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    private void onRowClick(FontHolder holder, int position, View view) {
        // A holder at NO_POSITION has been removed or is waiting for layout, so a tap on it is
        // dropped. A tap is also dropped when no listener is set.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && listener != null) {
            listener.onItemClick(position);
        }
    }

    class FontHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView label;
        private View selector;
        private View itemView;

        public FontHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.label = itemView.findViewById(R.id.textFontChild);
            this.selector = itemView.findViewById(R.id.selector);
        }
    }

    /**
     * Returns the stored name without the "fonts/" prefix that is used for loading.
     */
    public String getFontName(int position) {
        return fonts.get(position).getName();
    }

    public interface OnFontClickListener {
        void onItemClick(int position);
    }
}
