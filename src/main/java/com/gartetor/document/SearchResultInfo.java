/*
 * Holds one book's details as plain string fields plus a numeric insert time, each set and read
 * through its own accessor with no checks or conversion; implementing Serializable lets a whole
 * record be written out and read back as one value.
 */
package com.gartetor.document;

import java.io.Serializable;

/**
 * A book found by a search or a scan.
 */
public class SearchResultInfo implements Serializable {

	/**
	 * Declared explicitly so the stream identity does not change with every edit to the class;
	 * older serialized records still match while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String dxid;
	private String ssnum;
	private String title;
	private String author;
	private String publisher;
	/**
	 * Kept as text, so a year is stored exactly as given, with no check that it is a number.
	 */
	private String year;
	private String isbn;
	private String introduce;
	private String coverUrl;
	private String imgLink;
	private String detailUrl;
	private String kname;
	private long insertTime;

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}
}
