/*
 * Keeps the picker's current selection in one static map keyed by path, and every method is
 * synchronized on the class. Because the map is shared by every dialog in the process,
 * FileSelectDialog.show clears it before each use. The LinkedHashMap keeps paths in the order they
 * were first picked, and adding the same path twice keeps only one entry.
 */
package com.elnoren.email.filepicker.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 当前选中的文件（按路径）
 */
public class SelectionManager {

    private static final Map<String, FileItem> selected = new LinkedHashMap<String, FileItem>();

    private SelectionManager() {
    }

    public static synchronized void addItem(FileItem item) {
        selected.put(item.getPath(), item);
    }

    /** 单选：清掉其他选中项 **/
    public static synchronized void addSingleItem(FileItem item) {
        // The old items are unmarked before the map is cleared, so their rows stop showing a tick.
        // The new item's marked flag is left to the caller.
        for (FileItem old : selected.values()) {
            old.setMarked(false);
        }
        selected.clear();
        selected.put(item.getPath(), item);
    }

    public static synchronized void removeItem(String path) {
        selected.remove(path);
    }

    public static synchronized boolean hasItem(String path) {
        return selected.containsKey(path);
    }

    public static synchronized int getCount() {
        return selected.size();
    }

    public static synchronized String[] getSelectedPaths() {
        return selected.keySet().toArray(new String[selected.size()]);
    }

    public static synchronized void clear() {
        selected.clear();
    }
}
