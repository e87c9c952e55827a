package com.android.common.utils;

public class UnicodeUtil {

    /**
     * Replaces each escape of a 'u' and four hex digits, written after a backslash or a slash
     * ("\u7ebf" or "/u7ebf"), with its character; other text is kept. A bad escape throws
     * NumberFormatException or IndexOutOfBoundsException.
     */
    public static String decodeUnicode(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            if ((c == '\\' || c == '/') && i + 1 < str.length() && str.charAt(i + 1) == 'u') {
                sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }
}
