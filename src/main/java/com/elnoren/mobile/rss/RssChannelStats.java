package com.elnoren.mobile.rss;

/**
 * Counters default to 0 and the label to null until the parser sets them.
 */
public class RssChannelStats {
	private int unread = 0;
	private int read = 0;
	private int starred = 0;
	private int total = 0;
	private String label;
	
	public int getUnread() {
		return unread;
	}
	public void setUnread(int unread) {
		this.unread = unread;
	}
	public int getRead() {
		return read;
	}
	public void setRead(int read) {
		this.read = read;
	}
	public int getStarred() {
		return starred;
	}
	public void setStarred(int starred) {
		this.starred = starred;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	

	/**
	 * Paging of a loaded list: the number of items in all, the number on this page and the
	 * number of pages.
	 */
	private int totalCount;
	private int pageSize;
	private int pageCount;

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
