/*
 * Receives drag moves and swipe dismissals as adapter positions.
 */
package com.privevel.textcandy.touch;

public interface ItemTouchListener {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int adapterPosition);
}
