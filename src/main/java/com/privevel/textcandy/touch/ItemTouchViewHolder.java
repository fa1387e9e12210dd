/*
 * Hooks a view holder implements to react when a drag or swipe starts on it and when it ends.
 */
package com.privevel.textcandy.touch;

public interface ItemTouchViewHolder {
    void onItemSelected();
    void onItemClear();
}
