/*
 * Boxes one name string that is set at construction and has no setter.
 */
package com.elnoren.mobile.note.holder;

public class NameHolder {
    private String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
