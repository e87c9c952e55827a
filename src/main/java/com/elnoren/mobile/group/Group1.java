/*
 * Holds a smaller group record with its own Parcelable layout and no child list, parent link or
 * ordering. writeToParcel writes each field, including ispublic, which Group lacks. The private
 * Parcel constructor reads them back in the same sequence. Because field order and content differ
 * from Group's, a Parcel written by one class cannot be read by the other's constructor. CREATOR
 * reaches the private constructor through two helper methods.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Group1 implements Parcelable {
	private int fid;
	private int sort;
	private int isFolder;
	private int isCheck;
	private long createTime;// 创建时间
	private String logo;
	private GroupImage logo_img;
	/**
	 * Only this class carries ispublic; it is parceled right after logo, alongside ispublicName.
	 */
	private int ispublic;// 公开私立
	private String ispublicName;
	private String createRealName;// 创建人真实姓名
	private long lastUpdateTime;// 最近一个帖子时间
	private int topic_Count;
	private GroupAuth groupAuth;// 组织权限
	/**
	 * id and bbsid start as empty strings for a new object, but the Parcel constructor replaces
	 * them with the written values, which may be null.
	 */
	private String id = "";
	private String bbsid = "";
	private int mem_count;// 成员数量
	private String name;
	private String createrId;// 创建人id
	private LastTopic lastTopic;// 最后一个帖子信息
	private List<String> photoList;
	private int source;
	private int top; // 是否置顶
	private int joinState;
	private int stype;
	private String sinfo; // 创建申请理由
	private int check;
	private int groupUnReadMsgCount;
	/**
	 * A new Group1 starts with status_join 1 rather than 0; the Parcel constructor overwrites it
	 * with the written value.
	 */
	private int status_join = 1; // 加入状态
	private long nowTime;
	private long folderId;
	

	/**
	 * Returns a plain int. Unlike Group, this class does not implement Comparable, so sorting a
	 * list of Group1 needs an explicit Comparator.
	 */
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getIsFolder() {
		return isFolder;
	}

	public void setIsFolder(int isFolder) {
		this.isFolder = isFolder;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setLogo_img(GroupImage logo_img) {
		this.logo_img = logo_img;
	}

	public GroupImage getLogo_img() {
		return logo_img;
	}

	public void setIspublic(int ispublic) {
		this.ispublic = ispublic;
	}

	public String getIspublicName() {
		return ispublicName;
	}

	public void setIspublicName(String ispublicName) {
		this.ispublicName = ispublicName;
	}

	public void setCreateRealName(String createRealName) {
		this.createRealName = createRealName;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setTopic_Count(int topic_Count) {
		this.topic_Count = topic_Count;
	}

	public void setGroupAuth(GroupAuth groupAuth) {
		this.groupAuth = groupAuth;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMem_count(int mem_count) {
		this.mem_count = mem_count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}

	public void setLastTopic(LastTopic lastTopic) {
		this.lastTopic = lastTopic;
	}

	public void setBbsid(String bbsid) {
		this.bbsid = bbsid;
	}

	public int getFid() {
		return fid;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getLogo() {
		return logo;
	}

	public int getIspublic() {
		return ispublic;
	}

	public String getCreateRealName() {
		return createRealName;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public int getTopic_Count() {
		return topic_Count;
	}

	public GroupAuth getGroupAuth() {
		return groupAuth;
	}

	public String getId() {
		return id;
	}

	public int getMem_count() {
		return mem_count;
	}

	public String getName() {
		return name;
	}

	public String getCreaterId() {
		return createrId;
	}

	public LastTopic getLastTopic() {
		return lastTopic;
	}

	public String getBbsid() {
		return bbsid;
	}

	public int getStatus_join() {
		return status_join;
	}

	public void setStatus_join(int status_join) {
		this.status_join = status_join;
	}

	public int getGroupUnReadMsgCount() {
		return groupUnReadMsgCount;
	}

	public void setGroupUnReadMsgCount(int groupUnReadMsgCount) {
		this.groupUnReadMsgCount = groupUnReadMsgCount;
	}

	public void setNowTime(long nowTime) {
		this.nowTime = nowTime;
	}
	
	public long getNowTime() {
		return nowTime;
	}

	public List<String> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<String> photoList) {
		this.photoList = photoList;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getJoinState() {
		return joinState;
	}

	public void setJoinState(int joinState) {
		this.joinState = joinState;
	}

	public int getStype() {
		return stype;
	}

	public void setStype(int stype) {
		this.stype = stype;
	}

	public String getSinfo() {
		return sinfo;
	}

	public void setSinfo(String sinfo) {
		this.sinfo = sinfo;
	}

	public int getCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check;
	}
	
	public int getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	
	
	public long getFolderId() {
		return folderId;
	}

	public void setFolderId(long folderId) {
		this.folderId = folderId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(fid);
		out.writeLong(createTime);
		out.writeString(logo);
		out.writeInt(ispublic);
		out.writeString(ispublicName);
		out.writeString(createRealName);
		out.writeLong(lastUpdateTime);
		out.writeInt(topic_Count);
		out.writeParcelable(groupAuth, 0);
		out.writeString(id);
		out.writeInt(mem_count);
		out.writeString(name);
		out.writeString(createrId);
		out.writeParcelable(lastTopic, 0);
		out.writeString(bbsid);
		out.writeInt(status_join);
		out.writeInt(groupUnReadMsgCount);
		out.writeLong(nowTime);
		// writeList writes each element with a type tag. A null list is written as length -1,
		// which readList treats as having no elements.
		out.writeList(photoList);
		out.writeInt(top);
		out.writeParcelable(logo_img, flags);
		out.writeInt(source);
		out.writeInt(joinState);
		out.writeInt(stype);
		out.writeString(sinfo);
		out.writeInt(check);
		out.writeInt(isCheck);
		out.writeLong(folderId);
		out.writeInt(sort);
		out.writeInt(isFolder);
	}

	/**
	 * Android looks this field up by name when unparceling. The two overridden methods forward to
	 * createGroup1 and newGroup1Array, which hold the actual construction.
	 */
	public static final Creator<Group1> CREATOR = new Creator<Group1>() {
		public Group1 createGroup1(Parcel source) {
			return new Group1(source);
		}

		public Group1[] newGroup1Array(int size) {
			return new Group1[size];
		}

		@Override
		public Group1[] newArray(int size) {
			// The returned array has its slots filled with null, for the framework to fill when
			// reading a typed array.
			return newGroup1Array(size);
		}

		@Override
		public Group1 createFromParcel(Parcel source) {
			return createGroup1(source);
		}
	};
	
	public Group1() {
		super();
	}

	// 从Parcel反序列化，与CREATOR对应
	private Group1(Parcel parcel) {
		// Each read consumes the next value written by writeToParcel. The initializers for id,
		// bbsid and status_join are therefore replaced by the values that were written.
		fid = parcel.readInt();
		createTime = parcel.readLong();
		logo = parcel.readString();
		ispublic = parcel.readInt();
		ispublicName = parcel.readString();
		createRealName = parcel.readString();
		lastUpdateTime = parcel.readLong();
		topic_Count = parcel.readInt();
		groupAuth = parcel.readParcelable(GroupAuth.class.getClassLoader());
		id = parcel.readString();
		mem_count = parcel.readInt();
		name = parcel.readString();
		createrId = parcel.readString();
		lastTopic = parcel.readParcelable(LastTopic.class.getClassLoader());
		bbsid = parcel.readString();
		status_join = parcel.readInt();
		groupUnReadMsgCount = parcel.readInt();
		nowTime = parcel.readLong();
		// The list is created before reading and filled in place by readList. photoList is
		// therefore never null after unparceling: a null list written as length -1 comes back
		// empty.
		photoList = new ArrayList<String>();
		// The loader argument is only consulted for Parcelable elements. Plain strings in this
		// list are read without it.
		parcel.readList(photoList, Group.class.getClassLoader());
		top = parcel.readInt();
		logo_img = parcel.readParcelable(GroupImage.class.getClassLoader());
		source = parcel.readInt();
		joinState = parcel.readInt();
		stype = parcel.readInt();
		sinfo = parcel.readString();
		check = parcel.readInt();
		isCheck = parcel.readInt();
		folderId = parcel.readLong();
		sort = parcel.readInt();
		isFolder = parcel.readInt();
	}
}
