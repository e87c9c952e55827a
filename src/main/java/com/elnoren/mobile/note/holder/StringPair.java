/*
 * Pairs a key string with a value string. The fields have package access, so classes in this
 * package can read or change them directly.
 */
package com.elnoren.mobile.note.holder;

public class StringPair {

    String key;
    String value;

    public StringPair(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
