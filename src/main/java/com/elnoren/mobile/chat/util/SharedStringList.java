/*
 * Holds one static, initially empty list of strings that the whole process shares.
 */
package com.elnoren.mobile.chat.util;

import java.util.ArrayList;
import java.util.List;

public class SharedStringList {
    public static final List<String> items;

    static {
        items = new ArrayList<>();
    }
}
