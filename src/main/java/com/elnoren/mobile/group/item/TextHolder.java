/*
 * Mutable text box whose text is EMPTY when built with no argument; the setter stores any value,
 * null included.
 */
package com.elnoren.mobile.group.item;

/**
 * Holds a text
 */

public class TextHolder {

    public final static String EMPTY = "";

    private String text = EMPTY;

    public TextHolder() {
    }

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
