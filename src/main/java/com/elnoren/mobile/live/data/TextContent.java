/*
 * Holds one CharSequence, set at construction and only read through a getter.
 */
package com.elnoren.mobile.live.data;

public class TextContent {

    private CharSequence text;

    public TextContent(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
