/*
 * Pairs a name string with a boolean flag; the constructor sets both and afterwards they are only
 * read.
 */
package com.elnoren.mobile.chat.event;

public class StringFlagHolder {
    private String name;
    private boolean flag;

    public StringFlagHolder(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public boolean isFlag() {
        return flag;
    }
}
