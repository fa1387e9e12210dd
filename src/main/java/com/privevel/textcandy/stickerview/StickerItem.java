/*
 * Holds one item's index, its kind (text or sticker) and its text; index and kind are fixed at
 * construction, and only the text can be replaced through setText.
 */
package com.privevel.textcandy.stickerview;

public class StickerItem {
    public enum StickerItemType {
        TEXT, STICKER
    }

    private int index;
    private StickerItemType type;
    private String text;

    public StickerItem(int index, StickerItemType type, String text) {
        this.index = index;
        this.type = type;
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public StickerItemType getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }
}
