/*
 * Carries a book certificate's details on top of bookCert: a creation date, user name and id, book
 * ssid, and int flags for download, binding, print, copy and spread, plus availability time and
 * encryption. Every field is private and is reached only through a plain getter and setter pair.
 * Nothing checks or converts the values stored.
 */
package com.elnoren.document;

public class BookCertJC extends bookCert{
	
	private String createDate;
	
	private String userName;
	private String userId;
	private String ssid;
	//是否可下载
	private int downloadPermission;
	private int binddingType;
	//是否可打印
	private int printPermission;
	private int copyPermission;
	private int spreadPermission;
	//有效期
	private int availableTime;
	//是否加密
	private int encrypt;
	/**
	 * createDate is held as a string, so no date parsing or format check happens when it is set or
	 * read.
	 */
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public int getDownloadPermission() {
		return downloadPermission;
	}
	public void setDownloadPermission(int downloadPermission) {
		this.downloadPermission = downloadPermission;
	}
	public int getPrintPermission() {
		return printPermission;
	}
	public void setPrintPermission(int printPermission) {
		this.printPermission = printPermission;
	}
	public int getCopyPermission() {
		return copyPermission;
	}
	public void setCopyPermission(int copyPermission) {
		this.copyPermission = copyPermission;
	}
	public int getSpreadPermission() {
		return spreadPermission;
	}
	public void setSpreadPermission(int spreadPermission) {
		this.spreadPermission = spreadPermission;
	}
	public int getAvailableTime() {
		return availableTime;
	}
	public void setAvailableTime(int availableTime) {
		this.availableTime = availableTime;
	}
	public int getEncrypt() {
		return encrypt;
	}
	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}
	public int getBinddingType() {
		return binddingType;
	}
	public void setBinddingType(int binddingType) {
		this.binddingType = binddingType;
	}
	
}
