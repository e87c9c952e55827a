package com.elnoren.mobile.util;

import android.text.TextUtils;

public class JsonFieldParser {

    /**
     * Returns 0 when the field is missing, null, or not a whole number.
     */
    public static int getIntField(String message, String fieldName) {
        String field = getField(message, fieldName);
        try {
            return Integer.parseInt(field);
        } catch (NumberFormatException e) {
            // Ignore
        }
        return 0;
    }

    /**
     * Reads the raw text after "name": up to the next comma or closing brace and strips all
     * quotes. For {"a":"x,y"} it returns x, since the comma inside the string ends the value. If
     * the name is absent, it returns null.
     */
    public static String getField(String message, String fieldName) {
        String fieldPrefix = "\"" + fieldName + "\":";
        int start = message.indexOf(fieldPrefix);
        if (start < 0) return null;
        int index = start + fieldPrefix.length();

        int end1 = message.indexOf(",", index);
        int end2 = message.indexOf("}", index);

        int end = 0;
        if (end1 < 0 || end1 > end2) end = end2;
        else end = end1;

        if (end < 0) return null;

        String substring = message.substring(index, end);
        if (TextUtils.isEmpty(substring)) return null;
        else {
            if (substring.contains("\"")) substring = substring.replaceAll("\"", "");
            return substring;
        }
    }
}
