/*
 * A mutable box for one string; text stays null until setText is called.
 */
package com.elnoren.mobile.note.holder;

public class StringHolder {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }    
}
