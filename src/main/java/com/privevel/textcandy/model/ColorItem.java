package com.privevel.textcandy.model;

/**
 * A palette colour as stored in table_color_master. The name is the "#RRGGBB" code; a section
 * item (isSection 1) is drawn as a divider instead of a swatch.
 */
public class ColorItem {
    private long id;
    private String colorName;
    private int isCustomColor;
    private int isSection;

    public ColorItem(long id, String colorName, int isCustomColor, int isSection) {
        this.id = id;
        this.colorName = colorName;
        this.isCustomColor = isCustomColor;
        this.isSection = isSection;
    }

    public String getColorName() {
        return colorName;
    }

    public String getColorCode() {
        return colorName;
    }

    public int getIsCustomColor() {
        return isCustomColor;
    }

    public int getIsSection() {
        return isSection;
    }

    public int getType() {
        return isSection;
    }
}
