/*
 * Pairs a fixed name and count with a selection flag that starts false and is the only value that
 * can change.
 */
package com.privevel.textcandy.model;

public class SelectableItem {
    boolean selected = false;
    String name;
    int count;

    public SelectableItem(String name, int count) {
        this.name = name;
        this.count = count;
        this.selected = false;
    }
    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
