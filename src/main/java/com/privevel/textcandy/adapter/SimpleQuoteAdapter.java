/*
 * Lists quote strings in one fixed typeface and hands the tapped quote's text, not its position,
 * to a listener. The typeface is loaded once in the constructor and applied when each holder is
 * created. Binding sets only the text and a click handler that remembers the bound position.
 */
package com.privevel.textcandy.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.utility.FontLoader;

import java.util.ArrayList;

public class SimpleQuoteAdapter extends RecyclerView.Adapter<SimpleQuoteAdapter.SimpleQuoteHolder> {

    private ArrayList<String> quotes;
    private Typeface typeface;

    private OnQuoteTextClickListener listener = null;

    public SimpleQuoteAdapter(Context context, ArrayList<String> quotes) {
        this.quotes = quotes;
        // The holder constructor reads this field, so it must be set before any holder is created.
        // Setting it here in the constructor ensures that.
        typeface = FontLoader.getTypeface(context, "fonts/Avenir LT Std Roman.ttf");
    }

    @Override
    public void onBindViewHolder(final SimpleQuoteHolder holder, final int position) {

        holder.label.setText(quotes.get(position));
        // The lambda captures the bound position, which onQuoteClick uses to look up the text.
        holder.itemView.setOnClickListener(view -> onQuoteClick(holder, position, view));
    }

    @Override
    public SimpleQuoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleQuoteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_quote, parent, false));
    }

    public void setOnQuoteClickListener(OnQuoteTextClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    private void onQuoteClick(SimpleQuoteHolder holder, int position, View view) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && listener != null) {
            // The text is read from the list at the bound position when the tap happens, so the
            // listener gets whatever string is stored at that index then. Taps are ignored when
            // the holder is at NO_POSITION or no listener is set.
            listener.onQuoteTextSelected(quotes.get(position));
        }
    }

    class SimpleQuoteHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView label;
        private View itemView;

        SimpleQuoteHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.label = itemView.findViewById(R.id.lblListItem);
            // Applied once per holder, because a recycled holder keeps its typeface between binds.
            this.label.setTypeface(typeface);
        }
    }

    public interface OnQuoteTextClickListener {
        void onQuoteTextSelected(String text);
    }

}
