/*
 * Parcelable description of a message category with counts, display fields and a JSON parameter
 * string. Two values are derived lazily and then cached in their fields. getUniqueId builds an id
 * from id and extend_param when none was set. getExtendObj parses extend_param into a
 * ChatCourseInfo, but only when type is 2. Both cached fields travel in the Parcel too, so a
 * rebuilt object keeps whatever was cached before parceling.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gartetor.common.GsonHelper;

public class MessageSpecies implements Parcelable
{
	private int id;
	private int type;
	private String uniqueId;
	private String name;
	private String subtitle;
	private String logo;//logo图标
	private int noRead;//未读消息数
	/**
	 * Starts at -1 rather than 0 until setAllCount is called.
	 */
	private int allCount = -1;//全部消息数
	private String extend_param;//拓展参数，json格式
	private String messageListUrl;
	/**
	 * Starts at 1 rather than 0 until setToolbarType is called.
	 */
	private int toolbarType = 1;//工具条类型
	/**
	 * Cache for getExtendObj. It has no setter and is filled only by parsing or by unparceling.
	 */
	private Parcelable extendObj;
	private long updateTime;
	
	public MessageSpecies(){}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUniqueId() {
		// Builds and stores the id on first use when empty. For example, id 5 with extend_param
		// null gives "5_uniqueId_null". Once stored, it does not follow later changes to id or
		// extend_param.
		if(TextUtils.isEmpty(uniqueId)){
			uniqueId=id + "_uniqueId_" + extend_param;
		}
		return uniqueId;
	}

	public Parcelable getExtendObj() {
		// Parses only when nothing is cached, the JSON is non-empty and type is 2. Any other type
		// returns null unless a value came from a Parcel.
		if(extendObj == null && !TextUtils.isEmpty(extend_param) && type == 2) {
			extendObj = GsonHelper.getInstance().fromJson(extend_param,ChatCourseInfo.class);
		}
		return extendObj;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getNoRead() {
		return noRead;
	}

	public void setNoRead(int noRead) {
		this.noRead = noRead;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getMessageListUrl() {
		return messageListUrl;
	}

	public void setMessageListUrl(String messageListUrl) {
		this.messageListUrl = messageListUrl;
	}

	public int getToolbarType() {
		return toolbarType;
	}

	public void setToolbarType(int toolbarType) {
		this.toolbarType = toolbarType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAllCount() {
		return allCount;
	}

	public String getExtend_param() {
		return extend_param;
	}

	public void setExtend_param(String extend_param) {
		this.extend_param = extend_param;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.type);
		dest.writeString(this.name);
		dest.writeString(this.subtitle);
		dest.writeString(this.logo);
		dest.writeInt(this.noRead);
		dest.writeInt(this.allCount);
		dest.writeLong(this.updateTime);
		dest.writeString(this.extend_param);
		// Writes the raw field, not getUniqueId, so it is null if the id was never derived. The
		// getter then derives it again after unparceling.
		dest.writeString(this.uniqueId);
		dest.writeString(this.messageListUrl);
		dest.writeInt(this.toolbarType);
		// extendObj may be null here. writeParcelable records that, and readParcelable later gives
		// null back.
		dest.writeParcelable(this.extendObj, flags);
	}

	/**
	 * Field order must match writeToParcel one for one, including the trailing Parcelable.
	 */
	protected MessageSpecies(Parcel in) {
		this.id = in.readInt();
		this.type = in.readInt();
		this.name = in.readString();
		this.subtitle = in.readString();
		this.logo = in.readString();
		this.noRead = in.readInt();
		this.allCount = in.readInt();
		this.updateTime = in.readLong();
		this.extend_param = in.readString();
		this.uniqueId = in.readString();
		this.messageListUrl = in.readString();
		this.toolbarType = in.readInt();
		// Uses this class's loader so the concrete Parcelable class in extendObj can be found.
		this.extendObj = in.readParcelable(MessageSpecies.class.getClassLoader());
	}

	public static final Parcelable.Creator<MessageSpecies> CREATOR = new Parcelable.Creator<MessageSpecies>() {
		@Override
		public MessageSpecies createFromParcel(Parcel source) {
			return new MessageSpecies(source);
		}

		@Override
		public MessageSpecies[] newArray(int size) {
			return new MessageSpecies[size];
		}
	};
}
