/*
 * Holds one reply record with its text, counters, ids and an optional ScoreItem as plain mutable
 * fields, read and written through getters and setters. Unlike the Parcelable reply type, it keeps
 * floor as an int and content_imgs as a single String, so code moving data between the two must
 * convert those fields.
 */
package com.elnoren.mobile.group.bean;

import java.io.Serializable;

/**
 * Serializable rather than Parcelable, so fields go through Java serialization; score must be
 * Serializable too, which ScoreItem is besides Parcelable.
 */
public class TopicReplyItem implements Serializable {
	/**
	 * No serialVersionUID is declared, so the JVM computes one from the class structure. Adding,
	 * removing or retyping a field changes it, and streams written before the change then fail to
	 * deserialize.
	 */
	private String content;
	private int id;
	private int floor;
	/**
	 * last_level_id and lastLevelId are two separate fields with their own accessors; setting one
	 * leaves the other unchanged.
	 */
	private int last_level_id;
	private int creater_id;
	private int root_id;
	private int reply_praise_count;
	private String content_imgs;
	/**
	 * create_time is a long copied through unchanged; no unit or conversion is applied here.
	 */
	private long create_time;
	private String uuid;
	private int topic_id;
	/**
	 * bbsid and uuid are Strings while the other ids are ints; the class stores them as given
	 * without parsing.
	 */
	private String bbsid;
	private int unitId;
	private int praise_count;
	private int top;//回复是否置顶，0否，1是
	private int topic_creater_id;//主题创建者ID
	
	private String createrName;
	/**
	 * When non-null, score is serialized along with this object, including its nested ScoreRange.
	 */
	private ScoreItem score;
	private int lastLevelId;

	public int getLast_level_id() {
		return last_level_id;
	}

	public void setLast_level_id(int last_level_id) {
		this.last_level_id = last_level_id;
	}

	public int getCreater_id() {
		return creater_id;
	}

	public void setCreater_id(int creater_id) {
		this.creater_id = creater_id;
	}

	public int getRoot_id() {
		return root_id;
	}

	public void setRoot_id(int root_id) {
		this.root_id = root_id;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public ScoreItem getScore() {
		return score;
	}

	public void setScore(ScoreItem score) {
		this.score = score;
	}

	public int getLastLevelId() {
		return lastLevelId;
	}

	public void setLastLevelId(int lastLevelId) {
		this.lastLevelId = lastLevelId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getReply_praise_count() {
		return reply_praise_count;
	}

	public void setReply_praise_count(int reply_praise_count) {
		this.reply_praise_count = reply_praise_count;
	}

	public String getContent_imgs() {
		return content_imgs;
	}

	public void setContent_imgs(String content_imgs) {
		this.content_imgs = content_imgs;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(int topic_id) {
		this.topic_id = topic_id;
	}

	public String getBbsid() {
		return bbsid;
	}

	public void setBbsid(String bbsid) {
		this.bbsid = bbsid;
	}

	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public int getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getTopic_creater_id() {
		return topic_creater_id;
	}

	public void setTopic_creater_id(int topic_creater_id) {
		this.topic_creater_id = topic_creater_id;
	}
}
