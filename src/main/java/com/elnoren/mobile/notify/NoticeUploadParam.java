/*
 * Holds the values for publishing a notice as private fields, each with a getter and setter, with
 * no validation, defaults or conversion between them. Recipient targets such as touids, tocircles,
 * tobbsids and toclazzids are kept as strings whose format the class does not check. Department
 * and topic ids are JSONArray objects, and images are a List of ImageItem. Nothing here sends a
 * request; callers fill the fields and read them back.
 */
package com.elnoren.mobile.notify;

import com.gartetor.common.ImageItem;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;

//通知发布参数，请求时使用

public class NoticeUploadParam implements Serializable {

	private String title;

	private String content;

	private String uid;

	private String tocircles;

	private String touids;

	private String puid;
	/**
	 * 发給部門的id
	 */
	private JSONArray todeptids;

	private String pcode;

	private String topuids;
	/**
	 * 发給专题的id
	 */
	private JSONArray tozhuantiids;

	/**
	 * Kept as one string, unlike the parsed attachment list in NoticeInfo; no parsing happens
	 * here.
	 */
	private String attachments;

	private String msg_show;

	private String push;

	private String tag;

	private String source_type;//来源

	/**
	 * Stays 0 until set, and the class attaches no unit to the value; the same holds for
	 * send_email_time.
	 */
	private long send_msg_time;

	private long send_email_time;

	private String tobbsids;

	private String toclazzids;

	/**
	 * Both send_msg_ ints default to 0 until set, and any meaning of other values is left to
	 * callers.
	 */
	private int send_msg_email;

	private int send_msg_sms;

	/**
	 * The setter and getter pass this list reference straight through, so changes the caller makes
	 * after setImageItems show up here.
	 */
	private List<ImageItem> imageItems;

	private String transfer;

	private String circleId;

	private String moocUrl;

	private String uuid;
	public void setUuid(String uuid){
		this.uuid = uuid;
	}
	public String getUuid(){
		return uuid;
	}
	public String getCircleId() {
		return circleId;
	}
	public String getTransfer() {
		return transfer;
	}
	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}
	public void setTransfer(String transfer) {
		this.transfer = transfer;
	}
	public int getSend_msg_email() {
		return send_msg_email;
	}

	public void setSend_msg_email(int send_msg_email) {
		this.send_msg_email = send_msg_email;
	}

	public int getSend_msg_sms() {
		return send_msg_sms;
	}

	public void setSend_msg_sms(int send_msg_sms) {
		this.send_msg_sms = send_msg_sms;
	}

	public long getSend_msg_time() {
		return send_msg_time;
	}

	public void setSend_msg_time(long send_msg_time) {
		this.send_msg_time = send_msg_time;
	}

	public long getSend_email_time() {
		return send_email_time;
	}

	public void setSend_email_time(long send_email_time) {
		this.send_email_time = send_email_time;
	}

	public List<ImageItem> getImageItems() {
		return imageItems;
	}

	public void setImageItems(List<ImageItem> imageItems) {
		this.imageItems = imageItems;
	}

	public String getToclazzids() {
		return toclazzids;
	}

	public void setToclazzids(String toclazzids) {
		this.toclazzids = toclazzids;
	}

	public String getTobbsids() {
		return tobbsids;
	}

	public void setTobbsids(String tobbsids) {
		this.tobbsids = tobbsids;
	}



	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTocircles() {
		return tocircles;
	}

	public void setTocircles(String tocircles) {
		this.tocircles = tocircles;
	}

	public String getTouids() {
		return touids;
	}

	public void setTouids(String touids) {
		this.touids = touids;
	}

	public String getTopuids() {
		return topuids;
	}

	public void setTopuids(String topuids) {
		this.topuids = topuids;
	}
	public String getPuid() {
		return puid;
	}
	public void setPuid(String puid) {
		this.puid = puid;
	}
	/**
	 * Returns the stored JSONArray itself, so edits made through it change this object's state;
	 * getTozhuantiids behaves the same way.
	 */
	public JSONArray getTodeptids() {
		return todeptids;
	}

	public void setTodeptids(JSONArray todeptids) {
		this.todeptids = todeptids;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public JSONArray getTozhuantiids() {
		return tozhuantiids;
	}

	public void setTozhuantiids(JSONArray tozhuantiids) {
		this.tozhuantiids = tozhuantiids;
	}

	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}

	public String getMsg_show() {
		return msg_show;
	}

	public void setMsg_show(String msg_show) {
		this.msg_show = msg_show;
	}

	public String getPush() {
		return push;
	}

	public void setPush(String push) {
		this.push = push;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSource_type() {
		return source_type;
	}

	public void setSource_type(String source_type) {
		this.source_type = source_type;
	}

	public String getMoocUrl() {
		return moocUrl;
	}

	public void setMoocUrl(String moocUrl) {
		this.moocUrl = moocUrl;
	}
}
