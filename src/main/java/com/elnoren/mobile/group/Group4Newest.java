/*
 * Holds the data of one group as a bean of private fields with plain getters and setters, and lets
 * Android pass it between components as a Parcelable. The protected Parcel constructor reads back
 * the exact sequence of values that writeToParcel writes, and CREATOR calls that constructor, so
 * the two lists must always change together. Nested objects (logo image, auth, last topic, the
 * Group list) travel inside the same parcel through their own creators. compareTo orders instances
 * against Group objects by the sort field. The parent reference is the one field left out of the
 * parcel.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 小组的实体类
 */
public class Group4Newest implements Parcelable, Comparable<Group>{


    /**
     * Left out of writeToParcel and the Parcel constructor, so every copy made through CREATOR
     * starts with a null parent; set it again with setParent after unparcelling if it is needed.
     */
    private Group parent;
    private int fid;

    private String createTime;  //小组创建时间
    /**
     * Declared here but parcelled second to last, after expireTime; the parcel position, not the
     * declaration order, is what the Parcel constructor has to match.
     */
    private String groupChatId;  //小组聊天id
    private String logo;            //小组LOGO
    /**
     * Parcelled with writeParcelable, which stores the class name, and read back with GroupImage's
     * class loader so that class can be resolved; a null value comes back null.
     */
    private GroupImage logo_img;            //小组LOGO
    private int isShow;
    private String ispublicName;
    private String createRealName;  //小组创建人姓名
    private long lastUpdateTime;    //最后一次更新时间
    private int topic_Count;        //话题数
    /**
     * auth 权限
     */
    private GroupAuth groupAuth;

    /**
     * Initialised to an empty string rather than null, so getId on an object made with the
     * no-argument constructor does not return null until a setter or the parcel supplies a value;
     * bbsid below follows the same rule.
     */
    private String id = "";         //小组编号
    private int mem_count;          //小组成员数
    private String name;            //小组名称
	private String createrId;       //小组创建人
    private LastTopic lastTopic;
    private String bbsid = "";

    /**
     * Written with writeTypedList and rebuilt with Group.CREATOR, so each element is parcelled by
     * its own writeToParcel and comes back as a new Group in an ArrayList.
     */
    private List<Group> list;

    /**
     * Starts at 1, so a freshly constructed instance counts as not joined until a setter or the
     * parcel supplies a value.
     */
    private int status_join = 1;           //加入小组的状态 0为加入，1为未加入，2为审核中

    //小组中未读消息
    private int groupUnReadMsgCount;
    private long nowTime;

    /**
     * Written with writeStringList and rebuilt by createStringArrayList, so after unparcelling it
     * is an ArrayList whatever List type was set.
     */
    private List<String> photoList;

    private int top;// 0.未置顶   1.置顶
    private int source;// 小组来源  1.我创建的    2.我管理的     3.我加入的

    private int joinState;// 参加小组的状态

    private int stype;  //小组类型

    private String sinfo;   //小组附加信息

    private int check;  //是否审核加入小组  1：需要审核   0：不需要审核

    private long folderId;  //文件夹ID

    /**
     * The key compareTo uses; being a primitive int it defaults to 0, so instances whose sort was
     * never set tie with each other.
     */
    private int sort;   //排序


    private int isFolder;   //是否是文件夹   0:不是文件夹    1：是文件夹

    private int showQrcode;
    private int memberVisible;
    private int isCheck;
    private int showQrcode_img;
    private String qrcode_img;
    private String inviteCode;
    private long expireTime;    //邀请二维码过期时间

    //是否被关注
    private int attention;

    /**
     * Leaves every field at its Java default except id, bbsid and status_join, which have
     * initialisers.
     */
    public Group4Newest() {
    }

    /**
     * Each read must match writeToParcel in order and type: one inserted, dropped or swapped read
     * shifts every later value, so fields silently receive the wrong data or reading fails. Nested
     * Parcelables are read with their own class's loader so the parcel can resolve their class
     * names.
     */
    protected Group4Newest(Parcel in) {
        this.fid = in.readInt();
        this.createTime = in.readString();
        this.logo = in.readString();
        this.logo_img = in.readParcelable(GroupImage.class.getClassLoader());
        this.isShow = in.readInt();
        this.ispublicName = in.readString();
        this.createRealName = in.readString();
        this.lastUpdateTime = in.readLong();
        this.topic_Count = in.readInt();
        this.groupAuth = in.readParcelable(GroupAuth.class.getClassLoader());
        this.id = in.readString();
        this.mem_count = in.readInt();
        this.name = in.readString();
        this.createrId = in.readString();
        this.lastTopic = in.readParcelable(LastTopic.class.getClassLoader());
        this.bbsid = in.readString();
        // A list written as null comes back as null here; otherwise the result is a new ArrayList
        // of Group objects.
        this.list = in.createTypedArrayList(Group.CREATOR);
        this.status_join = in.readInt();
        this.groupUnReadMsgCount = in.readInt();
        this.nowTime = in.readLong();
        this.photoList = in.createStringArrayList();
        this.top = in.readInt();
        this.source = in.readInt();
        this.joinState = in.readInt();
        this.stype = in.readInt();
        this.sinfo = in.readString();
        this.check = in.readInt();
        this.folderId = in.readLong();
        this.sort = in.readInt();
        this.isFolder = in.readInt();
        this.showQrcode = in.readInt();
        this.memberVisible = in.readInt();
        this.isCheck = in.readInt();
        this.showQrcode_img = in.readInt();
        this.qrcode_img = in.readString();
        this.inviteCode = in.readString();
        this.expireTime = in.readLong();
        // Read near the end to mirror its place in writeToParcel, not where the field is declared.
        this.groupChatId = in.readString();
        this.attention = in.readInt();


    }

    /**
     * Writes every field but parent in a fixed order the Parcel constructor depends on; flags is
     * handed on to the nested writeParcelable calls so the nested objects see the same write
     * context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fid);
        dest.writeString(this.createTime);
        dest.writeString(this.logo);
        dest.writeParcelable(this.logo_img, flags);
        dest.writeInt(this.isShow);
        dest.writeString(this.ispublicName);
        dest.writeString(this.createRealName);
        dest.writeLong(this.lastUpdateTime);
        dest.writeInt(this.topic_Count);
        dest.writeParcelable(this.groupAuth, flags);
        dest.writeString(this.id);
        dest.writeInt(this.mem_count);
        dest.writeString(this.name);
        dest.writeString(this.createrId);
        dest.writeParcelable(this.lastTopic, flags);
        dest.writeString(this.bbsid);
        // Writes the list size followed by each Group's own fields, so Group's writeToParcel must
        // stay in step with Group.CREATOR for the read in the constructor to work.
        dest.writeTypedList(this.list);
        dest.writeInt(this.status_join);
        dest.writeInt(this.groupUnReadMsgCount);
        dest.writeLong(this.nowTime);
        dest.writeStringList(this.photoList);
        dest.writeInt(this.top);
        dest.writeInt(this.source);
        dest.writeInt(this.joinState);
        dest.writeInt(this.stype);
        dest.writeString(this.sinfo);
        dest.writeInt(this.check);
        dest.writeLong(this.folderId);
        dest.writeInt(this.sort);
        dest.writeInt(this.isFolder);
        dest.writeInt(this.showQrcode);
        dest.writeInt(this.memberVisible);
        dest.writeInt(this.isCheck);
        dest.writeInt(this.showQrcode_img);
        dest.writeString(this.qrcode_img);
        dest.writeString(this.inviteCode);
        dest.writeLong(this.expireTime);
        dest.writeString(this.groupChatId);
        dest.writeInt(this.attention);
    }

    /**
     * Returns 0 because none of the written values are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name when unmarshalling; createFromParcel hands
     * the parcel to the protected constructor and newArray returns an array whose slots are all
     * null.
     */
    public static final Parcelable.Creator<Group4Newest> CREATOR = new Parcelable.Creator<Group4Newest>() {
        @Override
        public Group4Newest createFromParcel(Parcel source) {
            return new Group4Newest(source);
        }

        @Override
        public Group4Newest[] newArray(int size) {
            return new Group4Newest[size];
        }
    };

    /**
     * Sorts ascending by sort: this instance's int is boxed by getSort and Integer.compareTo
     * compares it with the other group's getSort value, so sort 3 against sort 5 gives a negative
     * number, 5 against 3 a positive one and equal sorts 0. The argument is a Group, not a
     * Group4Newest, and passing null throws NullPointerException.
     */
    @Override
    public int compareTo(Group group) {
        return this.getSort().compareTo(group.getSort());
    }

    public Group getParent() {
        return parent;
    }

    public void setParent(Group parent) {
        this.parent = parent;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public GroupImage getLogo_img() {
        return logo_img;
    }

    public void setLogo_img(GroupImage logo_img) {
        this.logo_img = logo_img;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public String getIspublicName() {
        return ispublicName;
    }

    public void setIspublicName(String ispublicName) {
        this.ispublicName = ispublicName;
    }

    public String getCreateRealName() {
        return createRealName;
    }

    public void setCreateRealName(String createRealName) {
        this.createRealName = createRealName;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getTopic_Count() {
        return topic_Count;
    }

    public void setTopic_Count(int topic_Count) {
        this.topic_Count = topic_Count;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMem_count() {
        return mem_count;
    }

    public void setMem_count(int mem_count) {
        this.mem_count = mem_count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public LastTopic getLastTopic() {
        return lastTopic;
    }

    public void setLastTopic(LastTopic lastTopic) {
        this.lastTopic = lastTopic;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public List<Group> getList() {
        return list;
    }

    public void setList(List<Group> list) {
        this.list = list;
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

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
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

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    /**
     * Returns the int field boxed as an Integer, never null, so compareTo can call
     * Integer.compareTo on it directly; setSort still takes a primitive.
     */
    public Integer getSort() {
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

    public int getShowQrcode() {
        return showQrcode;
    }

    public void setShowQrcode(int showQrcode) {
        this.showQrcode = showQrcode;
    }

    public int getMemberVisible() {
        return memberVisible;
    }

    public void setMemberVisible(int memberVisible) {
        this.memberVisible = memberVisible;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public int getShowQrcode_img() {
        return showQrcode_img;
    }

    public void setShowQrcode_img(int showQrcode_img) {
        this.showQrcode_img = showQrcode_img;
    }

    public String getQrcode_img() {
        return qrcode_img;
    }

    public void setQrcode_img(String qrcode_img) {
        this.qrcode_img = qrcode_img;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }


}
