/*
 * Pairs a reply id with a count as a Serializable value object. Both fields are plain ints, and
 * the setters do no checks.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * 赞评论后服务器返回的数据
 * */
public class PraiseReplyResult implements Serializable{

	private int count;
	private int replyId;
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}



	public int getReplyId() {
		return replyId;
	}
	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}



}
