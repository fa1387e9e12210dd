package com.privevel.textcandy.model;

import com.privevel.textcandy.gpu.GpuTexture;

/**
 * Pairs a display name with a GPU texture. The filename argument is not stored, and the name never
 * changes after construction.
 */
public class TextureItem {
    private String name;
    private GpuTexture texture;

    public TextureItem(String name, GpuTexture texture, String filename) {
        this.name = name;
        this.texture = texture;
    }

    public GpuTexture getTexture() {
        return texture;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        // No-op: the name is fixed at construction.
    }
}
