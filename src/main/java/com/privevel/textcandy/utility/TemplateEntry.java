/*
 * A mutable holder pairing a text string with its content type, starting as an empty string and
 * Constants.ContentType.TEMPLATE.
 */
package com.privevel.textcandy.utility;

public class TemplateEntry {
    private String text = "";
    private Constants.ContentType type = Constants.ContentType.TEMPLATE;

    public String getText() {
        return text;
    }

    public Constants.ContentType getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(Constants.ContentType type) {
        this.type = type;
    }

}
