/*
 * Pairs a display name with a GPUImage filter. Both are set once in the constructor, and the
 * filename argument is not kept.
 */
package com.privevel.textcandy.model;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class TextureItem {
    private String name;
    private GPUImageFilter texture;

    public TextureItem(String name, GPUImageFilter texture, String filename) {
        this.name = name;
        this.texture = texture;
    }

    public GPUImageFilter getTexture() {
        return texture;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        // No-op: the name is fixed at construction.
    }
}
