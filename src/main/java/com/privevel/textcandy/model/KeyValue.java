/*
 * Holds a key and a value as strings, set once in the constructor, with no setters.
 */
package com.privevel.textcandy.model;

public class KeyValue {
    String key;
    String value;
    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
