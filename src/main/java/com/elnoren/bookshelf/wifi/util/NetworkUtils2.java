/*
 * Formatting and Wi-Fi helpers. Byte counts become readable sizes, Android's int IPv4 value
 * becomes dotted text, and path strings are URL-encoded segment by segment. The rest query
 * WifiManager for the address, the SSID and the connection state, and getWifiIp reuses intToIp to
 * print the address.
 */
package com.elnoren.bookshelf.wifi.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class NetworkUtils2 {
    public static final String OCTET_STREAM_TYPE = "application/octet-stream";

    /**
     * Double-brace initialisation: an anonymous ArrayList subclass is filled in its instance
     * initialiser.
     */
    public static final List<String> INDEX_FILES = new ArrayList<String>() {
        {
            add("index.html");
            add("index.htm");
        }
    };

    /**
     * Grouped thousands with two decimals, so 1234.5 prints as "1,234.50".
     */
    private static final DecimalFormat sizeFormat = new DecimalFormat("#,##0.00");

    public static String formatSize(long size) {
        String[] units = { "B", "K", "M", "G", "T" };
        int i = 0;
        double fSize = size;
        // Divides by 1024 until the value is below 1024 or the unit is T. For example, 1536 takes
        // one pass to 1.5 and prints "1.50K", and anything from a terabyte up stays in T.
        while (i < units.length - 1 && fSize >= 1024) {
            fSize /= 1024;
            i++;
        }
        return sizeFormat.format(fSize) + units[i];
    }

    public static String intToIp(int paramInt) {
        StringBuilder builder = new StringBuilder();
        builder.append((paramInt & 0xFF)).append('.');
        builder.append((paramInt >>>= 8) & 0xFF).append('.');
        builder.append((paramInt >>>= 8) & 0xFF).append('.');
        builder.append((paramInt >>> 8) & 0xFF);
        return builder.toString();
    }

    public static String intToIpPrefix(int paramInt) {
        StringBuilder builder = new StringBuilder();
        // Same byte order as intToIp, but it keeps only the first three octets plus a trailing
        // dot, as in "192.168.0.".
        builder.append((paramInt & 0xFF)).append('.');
        builder.append((paramInt >>>= 8) & 0xFF).append('.');
        builder.append((paramInt >>>= 8) & 0xFF).append('.');
        return builder.toString();
    }

    public static String urlEncode(String paramString) {
        String newString = "";
        // Delimiters come back as tokens, so slashes stay literal and spaces become %20 instead of
        // URLEncoder's "+". For example, "my book/a&b" becomes "my%20book/a%26b".
        StringTokenizer stringTokenizer = new StringTokenizer(paramString, "/ ", true);
        while (stringTokenizer.hasMoreTokens()) {
            String str = stringTokenizer.nextToken();
            if (str.equals("/"))
                newString += "/";
            else if (str.equals(" "))
                newString += "%20";
            else
                try {
                    newString += URLEncoder.encode(str, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
        }
        return newString;
    }

    public static String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // An unavailable service or connection info yields an empty string, not an address.
        if (wifiManager == null)
            return "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null)
            return "";
        return intToIp(wifiInfo.getIpAddress());
    }

    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A zero address counts as not connected, even when Wi-Fi is enabled.
        int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        return wifiManager.isWifiEnabled() && ip != 0;
    }

    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getSSID();
    }
}
