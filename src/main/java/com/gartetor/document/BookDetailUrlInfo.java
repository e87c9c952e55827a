package com.gartetor.document;

import java.io.Serializable;

/**
 * Where a book found by a search can be downloaded: as a book file (downurl) or as EPUB.
 */
public class BookDetailUrlInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String downurl;
	private String epuburl;

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public String getEpuburl() {
		return epuburl;
	}

	public void setEpuburl(String epuburl) {
		this.epuburl = epuburl;
	}
}
