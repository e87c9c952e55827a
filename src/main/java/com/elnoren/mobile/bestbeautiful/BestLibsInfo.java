/*
 * Holds one contest entry of the best-library list as plain fields, each filled through its own
 * setter with no checking or conversion. Nothing is derived from one field to another, so whatever
 * values the parser sets are kept as given.
 */
package com.elnoren.mobile.bestbeautiful;

/**
 * One contest entry of the best-library list, as BestLibsParser reads it from the server's JSON.
 */
public class BestLibsInfo {
	private int id;
	private String content;
	private String userName;
	private int goodSize;
	private String imageUrl;
	private long insertTime;
	private String number;
	private String phone;
	private int schoolId;
	private String schoolName;
	private int isCheck;
	private String checkMsg;
	private String orders;

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Only content and userName can be read back; BestBeatifulLibActivity joins them as the two
	 * lines of a list row, while the other fields are set but have no getter here.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setGoodSize(int goodSize) {
		this.goodSize = goodSize;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	public void setCheckMsg(String checkMsg) {
		this.checkMsg = checkMsg;
	}

	public void setOrders(String orders) {
		this.orders = orders;
	}
}
