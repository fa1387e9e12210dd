package com.privevel.textcandy.stickerview;

/**
 * A point in integer pixels.
 */
class StickerPoint {
    int x;
    int y;

    StickerPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
