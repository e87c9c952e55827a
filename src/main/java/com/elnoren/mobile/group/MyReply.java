/*
 * Holds one reply together with its circle, reply object, topic, author details and attached
 * images, and passes it between Android components as a Parcelable. A Parcel carries no field
 * names, so the Parcel constructor and writeToParcel must handle the fields in exactly the same
 * order and with the same types. CREATOR routes unparceling through that constructor. The other
 * methods are getters and setters that store values without checks.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MyReply implements Parcelable{
	private Circle circle;
	private Reply reply;
	private String replyCon;
	private int replyId;
	private int replyUid;
	private String replyName;
	private TopicInfo topic;
	
	/*
	 * 回答在话题下的位置
	 * */
	private int replyCurNum;
	
	private long create_time;  	//时间
    private String logo;		//用户头像
    private String name; 		//用户昵称
    private String createrFacility; //手机型号
    private List<TopicImage> img_data; //图片
    
    
    private int replyAllCount;
	
	public MyReply(){
		
	}
	
	/**
	 * Rebuilds an instance from a Parcel filled by writeToParcel, with each read matching the
	 * write in the same position. A new field must be inserted at the same spot in both methods,
	 * otherwise every later value is read into the wrong field.
	 */
	public MyReply(Parcel source){
		// A nested Parcelable needs a class loader that can find its class, so each read passes
		// that type's own loader.
		circle=source.readParcelable(Circle.class.getClassLoader());
		reply=source.readParcelable(Reply.class.getClassLoader());
		replyCon=source.readString();
		replyId=source.readInt();
		replyName=source.readString();
		replyUid=source.readInt();
		topic=source.readParcelable(TopicInfo.class.getClassLoader());
		create_time=source.readLong();
		logo=source.readString();
		name=source.readString();
		// The list is created before readList fills it, so an unparceled instance always has a
		// non-null img_data, though it may be empty.
		img_data=new ArrayList<TopicImage>();
		source.readList(img_data, TopicImage.class.getClassLoader());
		replyCurNum=source.readInt();
		replyAllCount=source.readInt();
		createrFacility=source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format, and it writes replyName before replyUid, unlike the field
		// declarations. The constructor reads in this same order.
		dest.writeParcelable(circle, flags);
		dest.writeParcelable(reply, flags);
		dest.writeString(replyCon);
		dest.writeInt(replyId);
		dest.writeString(replyName);
		dest.writeInt(replyUid);
		dest.writeParcelable(topic, flags);
		dest.writeLong(create_time);
		dest.writeString(logo);
		dest.writeString(name);
		dest.writeList(img_data);
		dest.writeInt(replyCurNum);
		dest.writeInt(replyAllCount);
		dest.writeString(createrFacility);
	}
	
	/**
	 * Android uses this to recreate instances. newArray only allocates an array of nulls of the
	 * requested size.
	 */
	public static final Parcelable.Creator<MyReply> CREATOR=new Parcelable.Creator<MyReply>() {

		@Override
		public MyReply createFromParcel(Parcel source) {
			return new MyReply(source);
		}

		@Override
		public MyReply[] newArray(int size) {
			return new MyReply[size];
		}
	};

	public Circle getCircle() {
		return circle;
	}

	public void setCircle(Circle circle) {
		this.circle = circle;
	}

	public Reply getReply() {
		return reply;
	}

	public void setCircle(Reply reply) {
		this.reply = reply;
	}

	public String getReplyCon() {
		return replyCon;
	}

	public void setReplyCon(String replyCon) {
		this.replyCon = replyCon;
	}

	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public int getReplyUid() {
		return replyUid;
	}

	public void setReplyUid(int replyUid) {
		this.replyUid = replyUid;
	}

	public TopicInfo getTopic() {
		return topic;
	}

	public void setTopic(TopicInfo topic) {
		this.topic = topic;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<TopicImage> getImg_data() {
		return img_data;
	}

	public void setImg_data(List<TopicImage> img_data) {
		this.img_data = img_data;
	}

	public int getReplyCurNum() {
		return replyCurNum;
	}

	public void setReplyCurNum(int replyCurNum) {
		this.replyCurNum = replyCurNum;
	}

	public void setReply(Reply reply) {
		this.reply = reply;
	}

	public int getReplyAllCount() {
		return replyAllCount;
	}

	public void setReplyAllCount(int replyAllCount) {
		this.replyAllCount = replyAllCount;
	}
	
	public String getCreaterFacility() {
		return createrFacility;
	}

	public void setCreaterFacility(String createrFacility) {
		this.createrFacility = createrFacility;
	}

}
