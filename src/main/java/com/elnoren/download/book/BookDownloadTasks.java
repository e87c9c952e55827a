package com.elnoren.download.book;

import java.util.HashMap;
import java.util.Map;

/**
 * The shelf's book downloads that are being prepared (their download address is still being
 * looked up), by book ssid, so a shelf cell bound meanwhile can follow them. Main thread only.
 */
public class BookDownloadTasks {

    private static final Map<String, Object> tasks = new HashMap<String, Object>();

    private BookDownloadTasks() {
    }

    public static void put(String ssid, Object task) {
        tasks.put(ssid, task);
    }

    public static void remove(String ssid) {
        tasks.remove(ssid);
    }

    public static boolean contains(String ssid) {
        return tasks.containsKey(ssid);
    }

    public static Object get(String ssid) {
        return tasks.get(ssid);
    }
}
