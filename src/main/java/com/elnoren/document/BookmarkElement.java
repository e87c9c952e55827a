package com.elnoren.document;

/**
 * A titled bookmark of a book as the bookmark lists show it: a row of the bookMark table (ssid,
 * title, page type and number, reading record, remark, insert and update times).
 */
public class BookmarkElement {
	private String ssId;
	private String bookmarkTitle;
	public int pageType;
	public int pageNo;
	private String record;
	private String remark;
	private long createTime;
	private long updateTime;

	public BookmarkElement(String ssId, String bookmarkTitle, int pageType, int pageNo, String record,
			String remark, long createTime, long updateTime) {
		this.ssId = ssId;
		this.bookmarkTitle = bookmarkTitle;
		this.pageType = pageType;
		this.pageNo = pageNo;
		this.record = record;
		this.remark = remark;
		this.createTime = createTime;
		this.updateTime = updateTime;
	}

	public String getssId() {
		return ssId;
	}

	public String getbookmarkTitle() {
		return bookmarkTitle;
	}

	public void setbookmarkTitle(String bookmarkTitle) {
		this.bookmarkTitle = bookmarkTitle;
	}

	public int getPageType() {
		return pageType;
	}

	public int getPageNo() {
		return pageNo;
	}

	public String getRecord() {
		return record;
	}

	public long getUpdateTime() {
		return updateTime;
	}
}
