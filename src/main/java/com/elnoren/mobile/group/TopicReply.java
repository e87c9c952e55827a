/*
 * Models one reply in a topic thread and carries it between Android components as a Parcelable.
 * Along with author, floor, ids, praise and top flags, it can nest a quoted reply (replyTo) and a
 * list of child replies (second_data), each itself a TopicReply. One parcel write therefore copies
 * the whole nested tree, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.bean.ScoreItem;

import java.util.ArrayList;
import java.util.List;

public class TopicReply implements Parcelable {
	private String content = "";// 消息内容或留言内容
	private long create_time; // 创建时间
	private int creater_id;
	private int createrPuid;
	private String creater_name;
	private String floor;// 留言楼层 "17"
	private int id;// 留言ID
	private int parent_id;
	private int topic_id;// 所属留言的ID
	private String photo;
	private int replyToUid;// 被回复人的uid
	private int replyToPuid;// 被回复人的puid
	private String replyToName;// 被回复人名字

	private int isdelete;// 是否删除
	private String updateText;// 最后修改文本

	private String createrFacility;// 创建留言人员所属单位

	/**
	 * Quoted reply shown with this one; a null value is written as null by writeParcelable and
	 * read back as null.
	 */
	private TopicReply replyTo;// 显示被回复消息
	/**
	 * Child replies under this one; after a parcel round trip this is never null, because the
	 * Parcel constructor always builds a fresh list.
	 */
	private List<TopicReply> second_data;
	private List<TopicImage> img_data; // 图片
	private List<AtToInfo> atTo; // at联系人列表

	private int isPraise;// 是否赞赏
	private int praiseCount;// 赞赏数量
	private int top;// 是否置顶
	private List<Attachment> attachment;
	private ScoreItem score;
	private String contentTag;// 表明正负

	public String getContentTag() {
		return contentTag;
	}

	public void setContentTag(String contentTag) {
		this.contentTag = contentTag;
	}

	public ScoreItem getScore() {
		return score;
	}

	public void setScore(ScoreItem score) {
		this.score = score;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel stores values by position, not by name, so TopicReply(Parcel) must read these
		// exact types in this exact sequence. Strings and ints are interleaved here, so one
		// missing or moved write shifts every later read onto the wrong value.
		dest.writeString(content);
		dest.writeLong(create_time);
		dest.writeInt(creater_id);
		dest.writeInt(createrPuid);
		dest.writeString(creater_name);
		dest.writeString(floor);
		dest.writeInt(id);
		dest.writeInt(parent_id);
		dest.writeInt(topic_id);
		dest.writeString(photo);
		dest.writeInt(replyToUid);
		dest.writeInt(replyToPuid);
		dest.writeString(replyToName);
		// Written through the nested reply's own writeToParcel, so its replyTo and children are
		// written as well.
		dest.writeParcelable(replyTo, 0);
		// writeList stores each element through Parcel.writeValue, so TopicReply, TopicImage and
		// AtToInfo elements must be types Parcel can write. A null list is written as length -1,
		// which the constructor reads into an empty ArrayList, so null comes back as empty.
		dest.writeList(second_data);
		dest.writeList(img_data);
		dest.writeString(updateText);
		dest.writeInt(isdelete);
		dest.writeString(createrFacility);
		dest.writeList(atTo);
		dest.writeInt(isPraise);
		dest.writeInt(praiseCount);
		dest.writeInt(top);
		// Paired with createTypedArrayList(Attachment.CREATOR) on read; unlike the lists above, a
		// null attachment list is written as -1 and read back as null rather than empty.
		dest.writeTypedList(attachment);
		dest.writeParcelable(score, flags);
		dest.writeString(contentTag);
	}

	/**
	 * readParcelable and readList locate this static field by name to rebuild TopicReply objects
	 * and arrays of them.
	 */
	public static final Parcelable.Creator<TopicReply> CREATOR = new Parcelable.Creator<TopicReply>() {
		@Override
		public TopicReply createFromParcel(Parcel in) {
			return new TopicReply(in);
		}

		@Override
		public TopicReply[] newArray(int size) {
			return new TopicReply[size];
		}
	};

	/**
	 * Rebuilds a reply written by writeToParcel, reading each field in write order; it is reached
	 * through CREATOR.createFromParcel.
	 */
	public TopicReply(Parcel src) {
		content = src.readString();
		create_time = src.readLong();
		creater_id = src.readInt();
		createrPuid = src.readInt();
		creater_name = src.readString();
		floor = src.readString();
		id = src.readInt();
		parent_id = src.readInt();
		topic_id = src.readInt();
		photo = src.readString();
		replyToUid = src.readInt();
		replyToPuid = src.readInt();
		replyToName = src.readString();
		// This class's loader resolves the nested TopicReply, and the two list reads below use it
		// for TopicReply and TopicImage elements as well.
		replyTo = src.readParcelable(TopicReply.class.getClassLoader());
		second_data = new ArrayList<TopicReply>();
		src.readList(second_data, TopicReply.class.getClassLoader());
		img_data = new ArrayList<TopicImage>();
		src.readList(img_data, TopicReply.class.getClassLoader());
		updateText = src.readString();
		isdelete = src.readInt();
		createrFacility = src.readString();
		atTo = new ArrayList<AtToInfo>();
		src.readList(atTo, AtToInfo.class.getClassLoader());
		isPraise = src.readInt();
		praiseCount = src.readInt();
		top = src.readInt();
		attachment = src.createTypedArrayList(Attachment.CREATOR);
		score = src.readParcelable(ScoreItem.class.getClassLoader());
		contentTag = src.readString();
	}

	/**
	 * For building a reply through the setters: content starts as an empty string, and every other
	 * field starts at 0 or null.
	 */
	public TopicReply() {

	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public int getCreater_id() {
		return creater_id;
	}

	public void setCreater_id(int creater_id) {
		this.creater_id = creater_id;
	}

	public int getCreaterPuid() {
		return createrPuid;
	}

	public void setCreaterPuid(int createrPuid) {
		this.createrPuid = createrPuid;
	}

	public String getCreater_name() {
		return creater_name;
	}

	public void setCreater_name(String creater_name) {
		this.creater_name = creater_name;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public int getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(int topic_id) {
		this.topic_id = topic_id;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public List<TopicReply> getSecond_data() {
		return second_data;
	}

	public void setSecond_data(List<TopicReply> second_data) {
		this.second_data = second_data;
	}

	public TopicReply getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(TopicReply replyTo) {
		this.replyTo = replyTo;
	}

	public int getReplyToUid() {
		return replyToUid;
	}

	public void setReplyToUid(int replyToUid) {
		this.replyToUid = replyToUid;
	}

	public int getReplyToPuid() {
		return replyToPuid;
	}

	public void setReplyToPuid(int replyToPuid) {
		this.replyToPuid = replyToPuid;
	}

	public String getReplyToName() {
		return replyToName;
	}

	public void setReplyToName(String replyToName) {
		this.replyToName = replyToName;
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

	public void setUpdateText(String updateText) {
		this.updateText = updateText;
	}

	public int getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(int isdelete) {
		this.isdelete = isdelete;
	}

	public String getCreaterFacility() {
		return createrFacility;
	}

	public void setCreaterFacility(String createrFacility) {
		this.createrFacility = createrFacility;
	}

	public List<AtToInfo> getAtTo() {
		return atTo;
	}

	public void setAtTo(List<AtToInfo> atTo) {
		this.atTo = atTo;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public List<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}

}
