package com.elnoren.reader.bookreader;

import android.content.Context;
import android.graphics.Bitmap;

import com.elnoren.reader.document.PageInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The pages loaded around the page being read. Pages are addressed by their offset from the
 * current page; the page at an offset is the current page number plus the offset within the
 * book's page type (startPage..totalPages of the open book; no bound while the total is not
 * known). keepBefore pages before and keepAfter pages after the current one are kept decoded.
 * The page loader thread waits on this object for work.
 */
public class PageCache {
	private static PageCache instance;

	private final int keepBefore = 1;
	private final int keepAfter = 2;

	private BookReader layout;
	private PageInfo currentPage;
	private final Map<PageInfo, BookPageInfo> entries = new HashMap<PageInfo, BookPageInfo>();

	public static synchronized PageCache getInstance(Context context) {
		if (instance == null) {
			instance = new PageCache();
		}
		return instance;
	}

	public void setLayout(BookReader layout) {
		this.layout = layout;
	}

	public int getKeepBefore() {
		return keepBefore;
	}

	public int getKeepAfter() {
		return keepAfter;
	}

	public synchronized PageInfo getCurrentPage() {
		return currentPage;
	}

	public synchronized void setCurrentPage(PageInfo page) {
		currentPage = page;
	}

	/** The page at the offset from the current page, or null before the first or after the last page. */
	public synchronized PageInfo resolvePage(int offset) {
		if (currentPage == null) {
			return null;
		}
		int pageNo = currentPage.pageNo + offset;
		int first = layout != null ? Math.max(1, layout.startPage) : 1;
		if (pageNo < first) {
			return null;
		}
		if (layout != null && layout.totalPages > 0 && pageNo > layout.totalPages) {
			return null;
		}
		return new PageInfo(currentPage.pageType, pageNo);
	}

	public PageInfo resolvePage(Integer offset) {
		return resolvePage(offset.intValue());
	}

	/** Makes the page at the offset the current page. */
	public synchronized void moveTo(Integer offset) {
		PageInfo page = resolvePage(offset.intValue());
		if (page != null) {
			currentPage = page;
		}
	}

	public synchronized BookPageInfo getEntry(int offset) {
		PageInfo page = resolvePage(offset);
		if (page == null) {
			return null;
		}
		BookPageInfo entry = entries.get(page);
		if (entry != null) {
			entry.lastAccessTime = System.currentTimeMillis();
		}
		return entry;
	}

	public synchronized void putEntry(PageInfo page, BookPageInfo entry) {
		entry.lastAccessTime = System.currentTimeMillis();
		BookPageInfo old = entries.put(page, entry);
		if (old != null && old != entry) {
			old.recycleBitmap();
		}
	}

	/** Drops the pages outside keepBefore..keepAfter of the current page. */
	public synchronized void recycleUnused() {
		Iterator<Map.Entry<PageInfo, BookPageInfo>> it = entries.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<PageInfo, BookPageInfo> e = it.next();
			PageInfo page = e.getKey();
			boolean keep = currentPage != null && page.pageType == currentPage.pageType
					&& page.pageNo >= currentPage.pageNo - keepBefore
					&& page.pageNo <= currentPage.pageNo + keepAfter;
			if (!keep) {
				e.getValue().recycleBitmap();
				it.remove();
			}
		}
	}

	/** Recycles the least recently used pages until their bitmaps take at most targetSize bytes. */
	public synchronized void resizeEntries(long targetSize) {
		while (totalSize() > targetSize) {
			Map.Entry<PageInfo, BookPageInfo> oldest = null;
			for (Map.Entry<PageInfo, BookPageInfo> e : entries.entrySet()) {
				Bitmap bitmap = e.getValue().bitmap;
				if (bitmap != null && !bitmap.isRecycled()
						&& (oldest == null || e.getValue().lastAccessTime < oldest.getValue().lastAccessTime)) {
					oldest = e;
				}
			}
			if (oldest == null) {
				return;
			}
			oldest.getValue().recycleBitmap();
			entries.remove(oldest.getKey());
		}
	}

	private long totalSize() {
		long size = 0;
		for (BookPageInfo entry : entries.values()) {
			Bitmap bitmap = entry.bitmap;
			if (bitmap != null && !bitmap.isRecycled()) {
				size += bitmap.getRowBytes() * (long) bitmap.getHeight();
			}
		}
		return size;
	}

	public synchronized void clearAll() {
		for (BookPageInfo entry : entries.values()) {
			entry.recycleBitmap();
		}
		entries.clear();
	}
}
