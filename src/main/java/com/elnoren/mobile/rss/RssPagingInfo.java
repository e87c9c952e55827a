/*
 * Plain holder for paging state (page index, page size, total item count and a page token) with no
 * logic; fields default to 0 and null until set.
 */
package com.elnoren.mobile.rss;

public class RssPagingInfo {
	private int pageIndex;//当前页
	private int pageSize;//总页数
	/**
	 * Nothing here derives it from pageIndex or pageSize; it is only what the caller stores.
	 */
	private int totalCount;
	private String pageToken;//翻页标志
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	public String getPageToken() {
		return pageToken;
	}
	public void setPageToken(String pageToken) {
		this.pageToken = pageToken;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	
}
