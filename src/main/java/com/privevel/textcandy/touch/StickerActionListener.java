/*
 * Callbacks for sticker list events: an action carrying a string value, a click at a position, and
 * the selection of a StickerItem.
 */
package com.privevel.textcandy.touch;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.textcandy.stickerview.StickerItem;

public interface StickerActionListener {
    void onStickerAction(RecyclerView.ViewHolder viewHolder, int position, String value);
    void onStickerClick(RecyclerView.ViewHolder viewHolder, int position);
    void onStickerSelected(StickerItem item);
}
