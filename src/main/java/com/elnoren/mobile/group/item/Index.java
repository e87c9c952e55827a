/*
 * Mutable int box; value is public and can change after construction.
 */
package com.elnoren.mobile.group.item;

/**
 * Holds an index
 */

public class Index {

    public int value;

    public Index(int value) {
        this.value = value;
    }
}
