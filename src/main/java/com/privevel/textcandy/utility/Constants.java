package com.privevel.textcandy.utility;

/**
 * Values shared by the editor. ContentType is the kind of background being edited; its name is
 * what recent.json stores.
 */
public class Constants {
    public enum ContentType {
        TEMPLATE, COLOR, GRADIENT, GALLERY
    }
}
