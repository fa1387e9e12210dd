/*
 * Lists quote strings in one fixed typeface and reports the position of a tapped quote to a
 * listener. The typeface is loaded once in the constructor and applied when each holder is
 * created, so binding only sets the text and the click handler.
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

public class QuoteAdapter extends RecyclerView.Adapter<QuoteAdapter.QuoteHolder> {

    private ArrayList<String> quotes;
    private Typeface typeface;

    private OnQuoteClickListener listener = null;

    public QuoteAdapter(Context context, ArrayList<String> quotes) {
        this.quotes = quotes;
        // The holder constructor reads this field, so it must be set before any holder is created.
        // Setting it here in the constructor ensures that.
        typeface = FontLoader.getTypeface(context, "fonts/Avenir LT Std Roman.ttf");
    }

    @Override
    public void onBindViewHolder(final QuoteHolder holder, final int position) {

        holder.label.setText(quotes.get(position));
        // The lambda captures the bound position, and that is the value the listener receives.
        holder.itemView.setOnClickListener(view -> onQuoteClick(holder, position, view));
    }

    @Override
    public QuoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuoteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_quote_item, parent, false));
    }

    public void setOnQuoteClickListener(OnQuoteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    private void onQuoteClick(QuoteHolder holder, int position, View view) {
        // Taps are dropped when the holder is at NO_POSITION or when no listener is set.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && listener != null) {
            listener.onQuoteSelected(position);
        }
    }

    class QuoteHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView label;
        private View itemView;

        QuoteHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.label = itemView.findViewById(R.id.lblListItem);
            // Applied once per holder, because a recycled holder keeps its typeface between binds.
            this.label.setTypeface(typeface);
        }
    }

    public interface OnQuoteClickListener {
        void onQuoteSelected(int position);
    }

}
