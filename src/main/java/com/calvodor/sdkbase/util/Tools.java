package com.calvodor.sdkbase.util;

public class Tools {
    /** Joins the items' string forms with the separator, e.g. {"a","b"} and "," give "a,b". */
    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }
}
