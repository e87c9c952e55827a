/*
 * Holds the data returned for an edited topic: images, author photo and unit, creation time, share
 * URL, topic id, latest reply text and attachments, each with a plain getter and setter. It
 * implements Serializable, so default Java serialization writes every field. An instance with
 * non-null lists can only be written if the elements of img_data and attachments are Serializable
 * too; otherwise writing it throws NotSerializableException.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;
import java.util.List;

public class TopicEditResult implements Serializable {
	private List<TopicImage> img_data; // 图片

	private String photo;// 头像
	private String createrFacility;// 单位
	private long create_time;// 发布时间
	private String shareUrl;// 分享的url
	private int topicId;
	private String updateText;// 最新回复
	private List<Attachment> attachments; //附件

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getCreaterFacility() {
		return createrFacility;
	}

	public void setCreaterFacility(String createrFacility) {
		this.createrFacility = createrFacility;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setUpdateText(String updateText) {
		this.updateText = updateText;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public List<TopicImage> getImg_data() {
		return img_data;
	}

	public void setImg_data(List<TopicImage> img_data) {
		this.img_data = img_data;
	}

	public String getUpdateText() {
		return updateText;
	}

	/**
	 * Assigns updateText exactly as setUpdateText does, so callers using either name change the
	 * same field.
	 */
	public void getUpdateText(String updateText) {
		this.updateText = updateText;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

}
