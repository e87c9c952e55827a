/*
 * A plain serializable pair of a message's server uid and its send date, with no checks; they
 * default to 0 and null.
 */
package com.elnoren.email.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 每封邮件的 uid信息
 */
public class UIDInfo implements Serializable {

	/** 邮件在服务器的uid **/
	private long msgUid;

	/** 发信日期 **/
	private Date date;

	public long getMsgUid() {
		return msgUid;
	}

	public void setMsgUid(long msgUid) {
		this.msgUid = msgUid;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

}
