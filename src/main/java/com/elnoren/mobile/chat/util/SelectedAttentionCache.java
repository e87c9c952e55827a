/*
 * Stores one list of selected contacts in PersonInfoCache under a fixed key with a timeout, and
 * reads it back or clears it.
 */
package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.friend.PersonInfoCache;

import java.util.ArrayList;

public class SelectedAttentionCache {

    /**
     * 默认15分钟超时
     */
    public static void saveSelectedAttention(ArrayList<ContactPersonInfo> items) {
        // 900000 ms is 15 × 60 × 1000.
        saveSelectedAttentionWithTimeout(items, 900000);
    }

    public static void saveSelectedAttentionWithTimeout(ArrayList<ContactPersonInfo> items, int timeout) {
        PersonInfoCache.getInstance().put("selectedMyAttentionItemsCache", items, timeout);
    }

    public static ArrayList<ContactPersonInfo> loadSelectedAttention() {
        return loadSelectedAttentionFlagged(false);
    }

    public static ArrayList<ContactPersonInfo> loadSelectedAttentionFlagged(boolean needRemove) {
        return (ArrayList<ContactPersonInfo>) PersonInfoCache.getInstance().fetch("selectedMyAttentionItemsCache", needRemove);
    }

    public static void clearSelectedAttention() {
        // Clearing is done through a fetch with needRemove true; the fetched list is discarded.
        loadSelectedAttentionFlagged(true);
    }
}
