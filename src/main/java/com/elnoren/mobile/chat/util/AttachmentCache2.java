/*
 * Keeps one process-wide map from each Attachment to a CacheEntry holding its ViewAttachment and a
 * timestamp, created lazily by getInstance. trimCache bounds the map: once it holds more than 100
 * entries it sorts them by timestamp and drops the 60 oldest.
 */
package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentCache2 {

	private static AttachmentCache2 instance = null;
	private Map<Attachment, CacheEntry> attachmentMap = new HashMap<Attachment, CacheEntry>();

	private AttachmentCache2() {
	}

	public static AttachmentCache2 getInstance() {
		if (instance == null) {
			instance = new AttachmentCache2();
		}
		return instance;
	}

	/**
	 * Trimming only starts at 101 entries, so the list always has more than 60 items and get(0) to
	 * get(59) stay in range; with 101 entries, 41 remain.
	 */
	private void trimCache() {
		if (attachmentMap.size() > 100) {
			synchronized (attachmentMap) {
				List<CacheEntry> list = new ArrayList<CacheEntry>(
						attachmentMap.values());
				System.setProperty("java.util.Arrays.useLegacyMergeSort",
						"true");
				Collections.sort(list, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						return compareEntries((CacheEntry) o1,
								(CacheEntry) o2);
					}

					public int compareEntries(CacheEntry e1, CacheEntry e2) {
						if (e1.time == e2.time) {
							return 0;
						}
						return Long.compare(e1.time, e2.time);
					}
				});
				// drop the 60 oldest entries
				for (int i = 0; i < 60; i++) {
					CacheEntry entry = list.get(i);
					attachmentMap.remove(entry.attachment);
				}
			}
		}
	}

	public class CacheEntry {
		private ViewAttachment viewAttachment;
		private Attachment attachment;
		/**
		 * Sort key for trimming; the entries with the smallest values are removed first.
		 */
		private long time;
	}
}
