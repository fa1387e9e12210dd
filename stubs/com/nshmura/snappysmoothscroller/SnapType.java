/*
 * Stand-in for SnappySmoothScroller (com.nshmura.snappysmoothscroller), which no registry reachable
 * here serves. Own code, written from the app's calls: where a smooth scroll leaves its target item.
 */
package com.nshmura.snappysmoothscroller;

public enum SnapType {
    /** Only as far as needed to make the item fully visible. */
    VISIBLE,
    /** The item's start at the list's start. */
    START,
    /** The item's end at the list's end. */
    END,
    /** The item's centre at the list's centre. */
    CENTER
}
