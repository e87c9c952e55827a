/*
 * A serializable holder for a book lookup's outcome: metadata, auth strings, error details, the
 * start page and two page maps. PathResponseParser fills most fields while it reads the XML. The
 * parser shown here never sets serverAuth, ssRand, ssct, certFilePath, userAccount or errorUrl, so
 * they stay null or 0 until their setters are called.
 */
package com.elnoren.pathserver;

import java.io.Serializable;
import java.util.HashMap;


public class PathResponse implements Serializable{
	
	/**
	 * Header name strings exposed for other classes; nothing in this class reads them.
	 */
	public static final String HTTP_HREAD_BOOKAUTH = "BookAuth";
	public static final String HTTP_HREAD_HDDINFO = "HDDINFO";
	public static final String HTTP_HREAD_SERVERAUTH = "ServerAuth";
	public static final String HTTP_HREAD_SSAUTH = "SSAuth";
	public static final String HTTP_HREAD_SSCT = "SSCT";
	public static final String HTTP_HREAD_SSRANDOM = "SSRANDOM";
	private String serverAuth;
	private String ssRand;
	private String ssct;
	/**
	 * Stays 0 unless a Code element was parsed.
	 */
	private int errorCode;
	private String errorMsg;
	private String errorUrl;
	private String certFilePath;
	/**
	 * Stored as an int, unlike the string fields around it.
	 */
	private int userAccount;
	private String bookName;
	private String author;
	private String ssId;
	private String bookUrl;
	private String pdzUrl;
	/**
	 * The parser sets this to at least 1 for a text Reference; otherwise it stays 0.
	 */
	private int startPage;
	private String publisher;
	private String publishDate;
	private int pages;
	private String mediaType;
	private String bookAuth;
	/**
	 * A fixed ID keeps existing serialized instances loadable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -1402638379746023516L;
	/**
	 * Maps the order in which a page-type Reference was seen (0, 1, 2...) to its type index from 1
	 * to 6; for example, cover then toc gives {0:1, 1:5}.
	 */
	public HashMap<Integer, Integer> pageType = new HashMap<Integer, Integer>();
	/**
	 * Maps each type index to that Reference's pages count; it is public and mutable, and the
	 * parser fills it directly.
	 */
	public HashMap<Integer, Integer> pageInfo = new HashMap<Integer, Integer>();
	
	
	public String getCertFilePath() {
		return certFilePath;
	}
	
	public String getServerAuth() {
		return this.serverAuth;
	}
	
	public String getSSRand() {
		return this.ssRand;
	}
	
	public int getUserAccount() {
		return this.userAccount;
	}
	
	public String getSSCT() {
		return this.ssct;
	}	
	
	public int getErrorCode() {
		return this.errorCode;
	}
	
	public String getErrorMsg() {
		return this.errorMsg;
	}
	
	public String getErrorUrl() {
		return this.errorUrl;
	}

	public String getBookName() {
		return this.bookName;
	}

	public String getAuthor() {
		return this.author;
	}
	
	public String getSSId() {
		return this.ssId;
	}
	
	public String getPublisher() {
		return this.publisher;
	}
	
	public String getPublishDate() {
		return this.publishDate;
	}
	
	public int getPages() {
		return this.pages;
	}
	
	public String getMediaType() {
		return this.mediaType;
	}
	
	public String getBookAuth() {
		return this.bookAuth;
	}
	
	public String getBookUrl() {
		return this.bookUrl;
	}

	public String getPdzUrl() {
		return this.pdzUrl;
	}

	public void setCertFilePath(String certFilePath) {
		this.certFilePath =certFilePath;
	}
	
	public void setServerAuth(String auth) {
		this.serverAuth = auth;
	}
	
	public void setSSRand(String rand) {
		this.ssRand = rand;
	}
	
	public void setUserAccount(int userAccount) {
		this.userAccount = userAccount;
	}
	
	public void setSSCT(String ssct) {
		this.ssct = ssct;
	}	
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public void setErrorMsg(String msg) {
		this.errorMsg = msg;
	}
	
	public void setErrorUrl(String url) {
		this.errorUrl  = url;
	}
	
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	
	public void setAuthor(String author) {
		this.author= author;
	}
	
	public void setSSId(String id) {
		this.ssId = id;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	
	public void setPublishDate(String date) {
		this.publishDate = date;
	}
	
	public void setPages(int pages) {
		this.pages = pages;
	}
	
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	
	public void setBookAuth(String auth) {
		this.bookAuth = auth;
	}
	
	public void setBookUrl(String url) {
		this.bookUrl = url;
	}
	
	public void setPdzUrl(String url) {
		this.pdzUrl = url;
	}
	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}
}
