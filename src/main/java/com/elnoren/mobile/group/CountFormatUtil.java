package com.elnoren.mobile.group;

/**
 * Short form of read, praise and reply counts: counts from ten thousand on are shown in units of
 * ten thousand (万) with one decimal.
 */
public class CountFormatUtil {

    public static String format(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(java.util.Locale.US, "%.1f万", count / 10000f);
    }
}
