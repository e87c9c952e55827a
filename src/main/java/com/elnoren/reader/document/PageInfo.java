/*
 * Identifies a page by its type and number and carries its file path and book-level page data
 * alongside. equals and hashCode read only pageType and pageNo, so pages with different paths or
 * attached data compare equal and hash alike.
 */
package com.elnoren.reader.document;

import com.elnoren.reader.bookreader.BookPageInfo;

public class PageInfo {
    public int pageType;
    public int pageNo;

	public String filePath;

	public BookPagesInfo bookPagesInfo;

	public BookPageInfo mBookPageInfo;

	public PageInfo() {

	}

	public PageInfo(int type, int pageNo) {
		this.pageType = type;
		this.pageNo = pageNo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + pageNo;
		result = prime * result + pageType;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PageInfo other = (PageInfo) obj;
		if (pageNo != other.pageNo)
			return false;
		if (pageType != other.pageType)
			return false;
		return true;
	}

	/**
	 * Creates an empty BookPageInfo on the first call and returns that same object afterwards.
	 */
	public BookPageInfo getBookPageInfo() {
		if (mBookPageInfo == null) {
			mBookPageInfo = new BookPageInfo();
		}
		return mBookPageInfo;
	}

	@Override
	public String toString() {
		return "PageInfo [pageType=" + pageType + ", pageNo=" + pageNo
				+ ", filePath=" + filePath + ", bookPagesInfo=" + bookPagesInfo
				+ "]";
	}
}
