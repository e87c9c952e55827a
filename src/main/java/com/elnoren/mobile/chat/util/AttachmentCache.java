/*
 * Caches Attachment objects in memory by string key through one lazily created instance.
 * putAttachment wraps each in an AttachmentEntry stamped with the current time, and once the map
 * holds more than 100 entries it evicts the 60 oldest stamps. Callers find an entry by attachment
 * identity to hang a View and an int array on it, and resetViews drops only those views.
 */
package com.elnoren.mobile.chat.util;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.elnoren.mobile.group.Attachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentCache {
    private static AttachmentCache instance;

    /**
     * Serves as both the map and the lock object that the mutating methods synchronize on.
     */
    private Map<String, AttachmentEntry> entries;

    private AttachmentCache() {
        entries = new HashMap<>();
    }

    /**
     * Created on first call without locking; later calls return the same instance.
     */
    public static AttachmentCache getInstance() {
        if (instance == null) {
            instance = new AttachmentCache();
        }
        return instance;
    }

    public void putAttachment(String key, Attachment attachment) {
        Log.d("MsgAttachmentCache", "insertAttachment：" + key);
        // Null attachments and empty keys are ignored after logging; an existing key is
        // overwritten with a fresh entry and timestamp.
        if (attachment == null || TextUtils.isEmpty(key)) {
            return;
        }

        synchronized (entries) {
            AttachmentEntry entry = new AttachmentEntry();
            entry.key = key;
            entry.attachment = attachment;
            entry.lastAccessTime = System.currentTimeMillis();
            entries.put(key, entry);

            // Runs while this method holds the lock on entries; evictIfFull re-enters the same
            // monitor, which Java permits.
            evictIfFull();
        }
    }

    public Attachment getAttachment(String key) {
        Log.d("MsgAttachmentCache", "getAttachment：" + key);
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // Reading does not update lastAccessTime, so eviction order follows when each key was last
        // put.
        AttachmentEntry entry = entries.get(key);
        return entry != null ? entry.attachment : null;
    }

    public AttachmentEntry findEntry(Attachment attachment) {
        if (attachment == null) {
            return null;
        }

        synchronized (entries) {
            for (AttachmentEntry entry : entries.values()) {
                // Matches by reference, not equals(), in a linear scan, so only the exact object
                // that was put is found.
                if (entry.attachment == attachment) {
                    return entry;
                }
            }
        }
        return null;
    }

    private void evictIfFull() {
        if (entries.size() > 100) {
            synchronized (entries) {
                List<AttachmentEntry> sortedEntries = new ArrayList<>(entries.values());
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(sortedEntries, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        AttachmentEntry entry1 = (AttachmentEntry) o1;
                        AttachmentEntry entry2 = (AttachmentEntry) o2;
                        return compareEntries(entry1, entry2);
                    }

                    public int compareEntries(AttachmentEntry entry1, AttachmentEntry entry2) {
                        if (entry1.lastAccessTime == entry2.lastAccessTime) {
                            return 0;
                        }
                        // Sorts ascending, so the oldest timestamps come first.
                        return (int) (entry1.lastAccessTime - entry2.lastAccessTime);
                    }
                });
                // Example: the 101st put sorts all 101 entries and removes the first 60, leaving
                // 41.
                for (int i = 0; i < 60; i++) {
                    AttachmentEntry entry = sortedEntries.get(i);
                    entries.remove(entry.key);
                }
            }
        }
    }

    public void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }

    public void resetViews() {
        synchronized (entries) {
            // Entries stay cached; only the View reference each one holds is dropped.
            List<AttachmentEntry> sortedEntries = new ArrayList<>(entries.values());
            for (int i = 0; i < sortedEntries.size(); i++) {
                AttachmentEntry entry = sortedEntries.get(i);
                entry.setView(null);
            }
        }
    }

    /**
     * Non-static inner class; key, attachment and time are set only by putAttachment, while view
     * and positions are set by callers of findEntry.
     */
    public class AttachmentEntry {
        private String key;
        private Attachment attachment;
        private long lastAccessTime;
        private View view;
        private int[] positions;

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public int[] getPositions() {
            return positions;
        }

        public void setPositions(int[] positions) {
            this.positions = positions;
        }
    }
}
