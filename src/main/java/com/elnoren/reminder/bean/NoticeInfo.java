/*
 * Models a notice: title and content, images, creator, recipient names, read and praise counts,
 * status flags, a share address and attached Attachment objects. Besides accessors, it derives two
 * display strings: a joined recipient list, and a short title that falls back from title to
 * content to a fixed label. It is Parcelable, and the Parcel constructor and writeToParcel share a
 * field order that differs from the declaration order. Equality and hashing use only id. Its
 * attachment list holds Attachment objects, which can themselves hold a NoticeInfo, so parcelling
 * recurses through that nesting.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeInfo implements Parcelable {

	private int id; //资源id
	private String title;
	private String content;
	private List<TopicImage> imgs;
	private int createrId;
	private int count_all;
	private int count_read;
	private long insertTime;
	private String logo;
	private int send_sign;//发送标记
	private int isread;//是否已读
	private String createrName;
	private List<String> toNames;
	private int isPraise;//是否已赞
	private int praise_count;//赞数
	private int reply_count;
	private String tag;//标签
	/**
	 * Defaults to false in the no-argument constructor and travels through the Parcel as a single
	 * byte.
	 */
	private boolean praiseing;
	private int sourceType;//资源类型
	private String shareUrl;
	private int status;//通知状态
	/**
	 * Parcelled as a typed list through Attachment.CREATOR, so each element is written without its
	 * class name, and a null list comes back as null.
	 */
	private ArrayList<Attachment> list_attachment;//附件
	private String attachment;
	/**
	 * Reads in the same order writeToParcel writes: id, logo, title, content, the image list, and
	 * so on. Lists come back as new ArrayList instances, or as null if null was written.
	 */
	protected NoticeInfo(Parcel in) {
		id = in.readInt();
		logo = in.readString();
		title = in.readString();
		content = in.readString();
		imgs = in.createTypedArrayList(TopicImage.CREATOR);
		send_sign = in.readInt();
		createrId = in.readInt();
		count_all = in.readInt();
		count_read = in.readInt();
		insertTime = in.readLong();
		createrName = in.readString();
		toNames = in.createStringArrayList();
		isread = in.readInt();
		isPraise = in.readInt();
		praise_count = in.readInt();
		reply_count = in.readInt();
		praiseing = in.readByte() != 0;
		list_attachment = in.createTypedArrayList(Attachment.CREATOR);
		attachment = in.readString();
		tag = in.readString();
		sourceType = in.readInt();
		shareUrl = in.readString();
		status = in.readInt();
	}

	public NoticeInfo() {
		praiseing = false;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public List<TopicImage> getImgs() {
		return imgs;
	}

	public void setImgs(List<TopicImage> imgs) {
		this.imgs = imgs;
	}

	public int getCreaterId() {
		return createrId;
	}

	public void setCreaterId(int createrId) {
		this.createrId = createrId;
	}

	public int getCount_all() {
		return count_all;
	}

	public void setCount_all(int count_all) {
		this.count_all = count_all;
	}

	public int getCount_read() {
		return count_read;
	}

	public void setCount_read(int count_read) {
		this.count_read = count_read;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getSend_sign() {
		return send_sign;
	}

	public void setSend_sign(int send_sign) {
		this.send_sign = send_sign;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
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

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isPraiseing() {
		return praiseing;
	}

	public void setPraiseing(boolean praiseing) {
		this.praiseing = praiseing;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setList_attachment(ArrayList<Attachment> list_attachment) {
		this.list_attachment = list_attachment;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public List<String> getToNames() {
		return toNames;
	}

	/**
	 * Joins the recipient names with the ideographic comma 、 and then drops the single trailing
	 * separator. For example, A and B give "A、B", and a null or empty list gives an empty string.
	 * A null entry is appended as the text null.
	 */
	public String getToNameStr() {
		StringBuilder sb = new StringBuilder();
		if (toNames != null && !toNames.isEmpty()) {
			for (String name : toNames) {
				sb.append(name).append("、");
			}
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	public void setToNames(List<String> toNames) {
		this.toNames = toNames;
	}

	/**
	 * Picks a display title. A non-empty title wins. Otherwise non-empty content is used, cut when
	 * longer than 50 chars to its first 45 plus three dots, so 60 chars become 48. Failing both,
	 * it returns a fixed image label when imgs is non-empty, else a fixed notice label.
	 */
	public String createTitle() {
		if (!TextUtils.isEmpty(title)) {
			return title;
		} else if (!TextUtils.isEmpty(content)) {
			// Content of exactly 50 chars is returned whole, while 51 chars is cut to 45, so a
			// shortened result is always 45 chars plus the dots.
			if (content.length() > 50) {
				return content.subSequence(0, 45) + "...";
			} else {
				return content;
			}
		} else {
			if (imgs != null && !imgs.isEmpty()) {
				return "【图】";
			} else {
				return "通知";
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(logo);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeTypedList(imgs);
		dest.writeInt(send_sign);
		dest.writeInt(createrId);
		dest.writeInt(count_all);
		dest.writeInt(count_read);
		dest.writeLong(insertTime);
		dest.writeString(createrName);
		dest.writeStringList(toNames);
		dest.writeInt(isread);
		dest.writeInt(isPraise);
		dest.writeInt(praise_count);
		dest.writeInt(reply_count);
		// Written as 1 or 0, and the Parcel constructor treats any non-zero byte as true.
		dest.writeByte(praiseing ? (byte) 1 : (byte) 0);
		dest.writeTypedList(list_attachment);
		dest.writeString(attachment);
		dest.writeString(tag);
		dest.writeInt(sourceType);
		dest.writeString(shareUrl);
		dest.writeInt(status);
	}

	public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
		@Override
		public NoticeInfo createFromParcel(Parcel in) {
			return new NoticeInfo(in);
		}

		@Override
		public NoticeInfo[] newArray(int size) {
			return new NoticeInfo[size];
		}
	};

	/**
	 * Two notices are equal whenever their ids match, whatever their other fields hold. Sets and
	 * equals-based lookups therefore treat an edited copy as the same notice.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		NoticeInfo that = (NoticeInfo) o;

		return id == that.id;

	}

	/**
	 * Returns id directly, so equal notices always share a hash code.
	 */
	@Override
	public int hashCode() {
		return id;
	}
}
