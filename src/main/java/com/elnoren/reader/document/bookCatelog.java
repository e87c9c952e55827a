package com.elnoren.reader.document;

/**
 * A table-of-contents entry covering a page range.
 */
public class bookCatelog {
	public String title; // catelog name
	public int id; // catelog id
	public int index; // catelog index
	public int startPage, endPage; // the page interval of this catelog
	public int level;//章节级别

	/**
	 * Package-private constructor, so only code in this package creates entries.
	 */
	bookCatelog() {
	}
}
