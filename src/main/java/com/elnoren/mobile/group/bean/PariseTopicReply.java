/*
 * Carries one reply within a topic, including who wrote it, whom it answers, and its images and
 * attachments, and passes it between Android components as a Parcelable. Serialization is two
 * mirrored lists of calls, the Parcel constructor and writeToParcel, which CREATOR ties together.
 * The public no-argument constructor lets callers build an instance and fill it through setters.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;

import java.util.List;

public class PariseTopicReply implements Parcelable {
	/**
	 * Starts as an empty string only for instances built with the no-argument constructor; the
	 * Parcel constructor replaces it, and readString yields null if null had been written.
	 */
	private String content="";
	private long createTime;
	private int creatorId;//创建者ID
	private String creatorName;
	 
	private String floor;//楼层
	private int id;
	/**
	 * parent_id and topic_id are copied through unchanged; this class never resolves or checks
	 * them.
	 */
	private int parent_id;
	private int topic_id;
	private String photo;
	private TopicReply replyTo;//回复的对象
	private int replyToUid;//被回复者ID
	private String replyToName ;//被回复者名字
	private List<TopicImage> imgData;
	private String createrFacility;
	private List<Attachment> attachment;
	private String creatorPuid;
	 
	public PariseTopicReply(){}
	
	/**
	 * Reads sixteen values in exactly the order writeToParcel writes them. Any change to one
	 * method must be mirrored in the other, or later values are read into the wrong fields.
	 */
	protected PariseTopicReply(Parcel in) {
		content = in.readString();
		createTime = in.readLong();
		creatorId = in.readInt();
		creatorName = in.readString();
		floor = in.readString();
		id = in.readInt();
		parent_id = in.readInt();
		topic_id = in.readInt();
		photo = in.readString();
		// replyTo is read with TopicReply's class loader and comes back null if null was written.
		replyTo= in.readParcelable(TopicReply.class.getClassLoader());
		replyToUid = in.readInt();
		replyToName = in.readString();
		// Both typed lists come back null when null was written, and otherwise as new ArrayLists
		// built through each element type's CREATOR.
		imgData = in.createTypedArrayList(TopicImage.CREATOR);
		createrFacility = in.readString();
		attachment = in.createTypedArrayList(Attachment.CREATOR);
		creatorPuid = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeLong(createTime);
		dest.writeInt(creatorId);
		dest.writeString(creatorName);
		dest.writeString(floor);
		dest.writeInt(id);
		dest.writeInt(parent_id);
		dest.writeInt(topic_id);
		dest.writeString(photo);
		dest.writeParcelable(replyTo, flags);
		dest.writeInt(replyToUid);
		dest.writeString(replyToName);
		dest.writeTypedList(imgData);
		dest.writeString(createrFacility);
		dest.writeTypedList(attachment);
		dest.writeString(creatorPuid);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The public static CREATOR is the name Android's Parcel machinery looks up to rebuild
	 * instances.
	 */
	public static final Parcelable.Creator<PariseTopicReply> CREATOR = new Creator<PariseTopicReply>() {
		@Override
		public PariseTopicReply createFromParcel(Parcel source) {
			return new PariseTopicReply(source);
		}

		@Override
		public PariseTopicReply[] newArray(int size) {
			return new PariseTopicReply[size];
		}
	};
	
	public String getCreatorPuid() {
		return creatorPuid;
	}

	public void setCreatorPuid(String creatorPuid) {
		this.creatorPuid = creatorPuid;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getCreatorId() {
		return creatorId;
	}
	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}
	public String getCreatorName() {
		return creatorName;
	}
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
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

	public String getReplyToName() {
		return replyToName;
	}

	public void setReplyToName(String replyToName) {
		this.replyToName = replyToName;
	}

	public List<TopicImage> getImgData() {
		return imgData;
	}

	public void setImgData(List<TopicImage> imgData) {
		this.imgData = imgData;
	}

	public String getCreaterFacility() {
		return createrFacility;
	}

	public void setCreaterFacility(String createrFacility) {
		this.createrFacility = createrFacility;
	}

	public List<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}
}
