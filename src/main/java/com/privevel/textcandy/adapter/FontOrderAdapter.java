/*
 * Lists fonts by name, each name drawn in its own typeface, so the user can reorder them by
 * dragging. Moves swap entries inside the list passed to the constructor, so the caller sees the
 * new order in that same list object. Drag handles are shown only when dragEnabled is true, and
 * that flag is read only during binding. Pressing a handle passes the holder and its position to
 * the StickerActionListener. The holder's onItemSelected highlights the row during a drag, and
 * onItemClear removes the highlight and rebinds every row.
 */
package com.privevel.textcandy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.R;
import com.privevel.textcandy.model.IdNamePair;
import com.privevel.textcandy.touch.ItemTouchListener;
import com.privevel.textcandy.touch.ItemTouchViewHolder;
import com.privevel.textcandy.touch.StickerActionListener;
import com.privevel.textcandy.utility.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.Collections;

public class FontOrderAdapter extends RecyclerView.Adapter<FontOrderAdapter.OrderHolder> implements ItemTouchListener {

    private final StickerActionListener dragListener;
    private Activity activity;
    private ArrayList<IdNamePair> fonts;
    /**
     * Starts false in the constructor, is changed by setDragEnabled and is read in
     * onBindViewHolder to show or hide each handle.
     */
    private boolean dragEnabled;

    public FontOrderAdapter(Activity activity, ArrayList<IdNamePair> fonts, StickerActionListener dragListener) {
        this.dragListener = dragListener;
        this.dragEnabled = false;

        this.activity = activity;
        this.fonts = fonts;
    }

    public IdNamePair getFont(int position) {
        return fonts.get(position);
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final OrderHolder holder, final int position) {

        IdNamePair font = fonts.get(position);

        // The typeface is created from the asset file again on every bind, using "fonts/" plus the
        // stored name, so the name must match a file in that asset folder.
        Typeface typeface = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "fonts/" + font.getName());

        // Show each font name rendered in its own typeface
        SpannableStringBuilder styledName = new SpannableStringBuilder(font.getName());
        // The span length equals the name's length, so the whole name is styled. An empty name
        // gives a zero-length span.
        styledName.setSpan(new CustomTypefaceSpan("", typeface), 0, font.getName().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        holder.label.setText(styledName, TextView.BufferType.SPANNABLE);

        holder.handle.setVisibility(isDragEnabled() ? View.VISIBLE : View.GONE);
        holder.handle.setOnTouchListener((view, event) -> onRowTouch(holder, position, view, event));
    }

    @Override
    public FontOrderAdapter.OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_font_order_list, parent, false);
        return new OrderHolder(view);
    }

    /**
     * Only stores the flag. The handles change once the rows are bound again, for example after
     * notifyDataSetChanged.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public void onItemDismiss(int position) {
        // Only posts the removal notification; the fonts list itself is not changed here.
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges the two entries. For a one-step drag from 2 to 3, the entries
        // at 2 and 3 trade places and the row animates to match. Returning true reports that the
        // move was applied.
        Collections.swap(fonts, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    private boolean onRowTouch(OrderHolder holder, int position, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragListener.onStickerClick(holder, position);
        }
        // Returning false leaves the event unconsumed, so other touch handling on the handle still
        // runs.
        return false;
    }

    public class OrderHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        private final AppCompatTextView label;
        private final AppCompatImageView handle;

        OrderHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.text);
            handle = itemView.findViewById(R.id.handle);
            handle.setColorFilter(Color.GRAY);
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
            // Rebinding every row refreshes the position captured by each handle's touch lambda,
            // so those positions match the order after the drag.
            notifyDataSetChanged();
        }
    }
}
