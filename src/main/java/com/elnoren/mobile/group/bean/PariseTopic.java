/*
 * Carries one topic with its author, counters, images, attachments and nested group, circle, score
 * and reply objects, and lets it cross Android component boundaries as a Parcelable. The protected
 * constructor reads the fields back in exactly the order writeToParcel writes them, and CREATOR
 * calls that constructor. So outside this package and its subclasses, an instance comes only from
 * a Parcel. Everything else is plain getters and setters over the same fields, with no validation
 * or derived values.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Circle;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.UserAuth;

import java.util.List;

public class PariseTopic implements Parcelable{
	 /**
	  * Nested Parcelable objects such as group, topicBody, lastReply, userAuth, circle and score
	  * may be null; writeParcelable records a null marker and readParcelable returns null for it.
	  */
	 private Group group;
	 private TopicBody topicBody;
	 private int choice;
	 private String content;
	 /**
	  * imgData is exposed through getContent_imgs and setContent_imgs rather than through
	  * accessors named after the field.
	  */
	 private List<TopicImage> imgData;
	 private int creatorId;
	 private String creatorName;
	 private long create_time;
	 private int id;
	 private int isPraise;
	 private LastReply lastReply;
	 private String photo;
	 private int praise_count;
	 private int reply_count;
	 private String title;
	 private long update_time;
	 private UserAuth userAuth;
	 private String createrFacility;
	 private int folderId;
	 private Circle circle;
	 private ScoreItem score;
	 private int top;//是否置顶,0否，1置顶
	 private int isRepost;
	 private int type;
	 private List<Attachment> attachment;
	 // 帖子已读人数
	 private int readPersonCount;
	 private String shareUrl;
	 /**
	  * alreadlyRead is stored separately from readPersonCount, and no code here keeps the two in
	  * step.
	  */
	 private int alreadlyRead;
	 private String create_puid;
	 private int remind;
	 
	 /**
	  * Reads every field in the same sequence writeToParcel emits. A Parcel carries no field
	  * names, so inserting, removing or reordering a line here without the mirror change in
	  * writeToParcel shifts every later value onto the wrong field, for example an int landing in
	  * a long slot.
	  */
	 protected PariseTopic(Parcel in) {
		 // Each readParcelable passes the declared class's loader so the nested type can be
		 // resolved when the Parcel is unmarshalled in another process.
		 group = in.readParcelable(Group.class.getClassLoader());
		 topicBody = in.readParcelable(TopicBody.class.getClassLoader());
		 choice = in.readInt();
		 content = in.readString();
		 // A list written as null comes back as null, and a non-null list comes back as a fresh
		 // ArrayList built through TopicImage.CREATOR.
		 imgData = in.createTypedArrayList(TopicImage.CREATOR);
		 creatorId = in.readInt();
		 creatorName = in.readString();
		 create_time = in.readLong();
		 id = in.readInt();
		 isPraise = in.readInt();
		 lastReply = in.readParcelable(LastReply.class.getClassLoader());
		 photo = in.readString();
		 praise_count = in.readInt();
		 reply_count = in.readInt();
		 title = in.readString();
		 update_time = in.readLong();
		 userAuth= in.readParcelable(UserAuth.class.getClassLoader());
		 createrFacility = in.readString();
		 folderId = in.readInt();
		 circle = in.readParcelable(Circle.class.getClassLoader());
		 score = in.readParcelable(ScoreItem.class.getClassLoader());
		 top = in.readInt();
		 isRepost = in.readInt();
		 type = in.readInt();
		 attachment = in.createTypedArrayList(Attachment.CREATOR);
		 readPersonCount = in.readInt();
		 shareUrl = in.readString();
		 alreadlyRead=in.readInt();
		 create_puid= in.readString();
		 remind = in.readInt();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(group, flags);
		dest.writeParcelable(topicBody, flags);
		dest.writeInt(choice);
		dest.writeString(content);
		// writeTypedList calls each element's own writeToParcel, so TopicImage and Attachment must
		// stay Parcelable, with CREATOR fields that match what the constructor reads.
		dest.writeTypedList(imgData);
		dest.writeInt(creatorId);
		dest.writeString(creatorName);
		dest.writeLong(create_time);
		dest.writeInt(id);
		dest.writeInt(isPraise);
		dest.writeParcelable(lastReply, flags);
		dest.writeString(photo);
		dest.writeInt(praise_count);
		dest.writeInt(reply_count);
		dest.writeString(title);
		dest.writeLong(update_time);
		dest.writeParcelable(userAuth, flags);
		dest.writeString(createrFacility);
		dest.writeInt(folderId);
		dest.writeParcelable(circle, flags);
		// score is a ScoreItem, which writes its own fields and then its ScoreRange in turn.
		dest.writeParcelable(score, flags);
		dest.writeInt(top);
		dest.writeInt(isRepost);
		dest.writeInt(type);
		dest.writeTypedList(attachment);
		dest.writeInt(readPersonCount);
		dest.writeString(shareUrl);
		dest.writeInt(alreadlyRead);
		dest.writeString(create_puid);
		dest.writeInt(remind);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android looks up this public static CREATOR field by name when unparcelling, so it must keep
	 * that name and type.
	 */
	public static final Parcelable.Creator<PariseTopic> CREATOR = new Creator<PariseTopic>() {
		@Override
		public PariseTopic createFromParcel(Parcel source) {
			return new PariseTopic(source);
		}

		@Override
		public PariseTopic[] newArray(int size) {
			return new PariseTopic[size];
		}
	};
	
	public Group getGroup() {
		return group;
	}
	public void setGroup(Group group) {
		this.group = group;
	}
	public TopicBody getTopicBody() {
		return topicBody;
	}
	public void setTopicBody(TopicBody topicBody) {
		this.topicBody = topicBody;
	}
	public int getChoice() {
		return choice;
	}
	public void setChoice(int choice) {
		this.choice = choice;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Returns the imgData list reference itself, so changes made through the returned list show up
	 * in this topic and in whatever writeToParcel later emits.
	 */
	public List<TopicImage> getContent_imgs() {
		return imgData;
	}
	public void setContent_imgs(List<TopicImage> imgData) {
		this.imgData = imgData;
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
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIsPraise() {
		return isPraise;
	}
	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}
	public LastReply getLastReply() {
		return lastReply;
	}
	public void setLastReply(LastReply lastReply) {
		this.lastReply = lastReply;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public int getPraise_count() {
		return praise_count;
	}
	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}
	public int getReply_count() {
		return reply_count;
	}
	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}
	public UserAuth getUserAuth() {
		return userAuth;
	}
	public void setUserAuth(UserAuth userAuth) {
		this.userAuth = userAuth;
	}
	public String getCreaterFacility() {
		return createrFacility;
	}
	public void setCreaterFacility(String createrFacility) {
		this.createrFacility = createrFacility;
	}
	public int getFolderId() {
		return folderId;
	}
	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}
	public Circle getCircle() {
		return circle;
	}
	public void setCircle(Circle circle) {
		this.circle = circle;
	}
	public ScoreItem getScore() {
		return score;
	}
	public void setScore(ScoreItem score) {
		this.score = score;
	}
	public int getTop() {
		return top;
	}
	public void setTop(int top) {
		this.top = top;
	}
	public int getIsRepost() {
		return isRepost;
	}
	public void setIsRepost(int isRepost) {
		this.isRepost = isRepost;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public List<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}

	public int getReadPersonCount() {
		return readPersonCount;
	}

	public void setReadPersonCount(int readPersonCount) {
		this.readPersonCount = readPersonCount;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getAlreadlyRead() {
		return alreadlyRead;
	}

	public void setAlreadlyRead(int alreadlyRead) {
		this.alreadlyRead = alreadlyRead;
	}

	public String getCreate_puid() {
		return create_puid;
	}

	public void setCreate_puid(String create_puid) {
		this.create_puid = create_puid;
	}

	public int getRemind() {
		return remind;
	}

	public void setRemind(int remind) {
		this.remind = remind;
	}
	
}
