/*
 * Pairs a name with an integer index; both are set by the constructor and can be changed
 * afterwards.
 */
package com.elnoren.mobile.chat.bean;

public class IndexedName {
    private String name;

    /**
     * The 0 default is always overwritten, because the only constructor assigns index.
     */
    private int index = 0;

    public IndexedName(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
