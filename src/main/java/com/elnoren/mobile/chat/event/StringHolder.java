/*
 * Wraps one string value that is fixed at construction and returned by getValue.
 */
package com.elnoren.mobile.chat.event;

public class StringHolder {
    private String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
