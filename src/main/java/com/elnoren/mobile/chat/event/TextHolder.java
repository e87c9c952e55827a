/*
 * Holds a single text string from the constructor, readable through getText only.
 */
package com.elnoren.mobile.chat.event;

public class TextHolder {
    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
