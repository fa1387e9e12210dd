/*
 * Holds an id and a name, both fixed at construction; the constructor's index argument is not
 * kept.
 */
package com.privevel.textcandy.model;

public class IdNamePair {
    private int id;
    private String name;

    public IdNamePair(int id, String name, int index) {
        this.id = id;
        this.name = name;
    }
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
