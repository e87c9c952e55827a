/*
 * Holds one group record as a mutable bean that can move between Android components as a Parcel
 * and, through Gson, to and from JSON. writeToParcel and the protected Parcel constructor are a
 * matched pair: they write and read the same fields in one fixed order, and CREATOR calls that
 * constructor on the receiving side. Groups can nest, with getList holding child groups and parent
 * pointing back up, but neither link is parceled, so a group rebuilt from a Parcel has no children
 * and no parent. compareTo orders groups by ascending sort.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Group implements Parcelable, Comparable<Group> {
    private int fid;
    private String introduce;
    private int showQrcode_img;//显示二维码
    private String shareUrl;
    private int source;
    private long createTime;
    private String createRealName;
    private long lastUpdateTime;//最近一个帖子时间
    /**
     * id and bbsid start as empty strings, so a freshly built Group returns "" rather than null
     * for them; the Parcel constructor replaces them with whatever was written, which can be null.
     */
    private String id = "";
    private String bbsid = "";
    private int showGroupChat;
    private GroupImage logo_img;
    private int showPic;
    private int topic_Count;
    private String name;
    private String ispublicName;
    private String createrId;
    private int isFolder;
    private long folderId;
    private int sort;
    private int mem_count; //成员个数
    private int attention;
    private int status_join; //加入状态
    private long nowTime;
    private int showQrcode;
    private String inviteCode;
    private long expireTime;
    private int isCreater = 0;
    private String groupChatId;
    private GroupAuth groupAuth;
    private int updateFlag;
    private int joinState;
    private int isShow;
    private LastTopic lastTopic;
    private List<String> photoList;
    private int showActivity;
    /**
     * Gson and Java serialization skip transient fields by default, so JSON output carries no
     * child-to-parent back-reference that could loop. It is also absent from the Parcel, so
     * callers must set it again after unparceling.
     */
    private transient Group parent; // 父级的引用
    @Expose(serialize = false)
    private List<Group> list;
    private int topicIndex;
    private int lock_add;//是否禁止添加群成员
    private int memberVisible;//是否禁止查看群聊成员
    private int check;
    private int order;
    private String sinfo;
    private int isCheck;
    private String qrcode_img;
    private int groupUnReadMsgCount;
    private int top;
    private int stype;
    private String rankUrl;
    private GroupAnnouncement announcement;

    private List<String> introduceImgList;
    /**
     * A new object starts with ctype 1, but the Parcel constructor overwrites it with the written
     * value, so a round trip keeps whatever ctype was set.
     */
    private int ctype = 1;

    /**
     * A new object holds Integer.MIN_VALUE here rather than 0. writeInt and readInt carry it
     * across a Parcel unchanged, so that value survives a round trip.
     */
    private int chatRoomId = Integer.MIN_VALUE;
    private int hasRecs;
    private int deptId;
    private int showChatRoom;
    private int autoClearStatus;

    /**
     * Keeps the field initializers (id and bbsid empty, ctype 1, chatRoomId Integer.MIN_VALUE).
     * Gson calls a no-arg constructor when one exists, so groups built from JSON start from the
     * same defaults before the JSON values are applied.
     */
    public Group() {

    }

    public int getAutoClearStatus() {
        return autoClearStatus;
    }

    public void setAutoClearStatus(int autoClearStatus) {
        this.autoClearStatus = autoClearStatus;
    }

    public int getShowChatRoom() {
        return showChatRoom;
    }

    public void setShowChatRoom(int showChatRoom) {
        this.showChatRoom = showChatRoom;
    }

    public String getRankUrl() {
        return rankUrl;
    }

    public void setRankUrl(String rankUrl) {
        this.rankUrl = rankUrl;
    }

    /**
     * The accessor is named lockAdd while the field is lock_add. Gson maps JSON keys to field
     * names by default, so the JSON key stays lock_add regardless of these method names.
     */
    public int getLockAdd() {
        return lock_add;
    }

    public void setLockAdd(int lock_add) {
        this.lock_add = lock_add;
    }

    /**
     * Orders groups by the sort field in ascending order, so Collections.sort on a list of groups
     * puts lower sort values first. Only sort is compared: two groups with equal sort compare as 0
     * even if every other field differs.
     */
    @Override
    public int compareTo(Group group) {
        // getSort boxes the int into an Integer, and Integer.compareTo compares values without
        // subtracting, so extreme values cannot overflow. Example: sort 2 against sort 5 gives a
        // negative result, so the sort-2 group comes first; Integer.MIN_VALUE against 1 is still
        // negative.
        return this.getSort().compareTo(group.getSort());
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * Returns the back-reference set by the caller. It is null for a new group, for one built by
     * Gson, and for one read from a Parcel, until setParent is called.
     */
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the plain-string logo declared further down the class. It is separate from logo_img,
     * and both are parceled independently.
     */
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

    private String logo;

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

    /**
     * Creates the child list the first time it is asked for, so callers can always add to the
     * returned list without a null check. The created list is stored, so later calls return the
     * same instance. This also covers groups read from a Parcel, where list is never restored.
     */
    public List<Group> getList() {
        if (list == null) {
            list = new ArrayList<Group>();
        }
        return list;
    }

    /**
     * Null is accepted here; the next getList call then replaces it with a new empty list.
     */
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
     * Returns a boxed Integer while the field and setter use int. compareTo relies on the boxed
     * type to call Integer.compareTo. The value is never null because it comes from a primitive.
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

    public int getShowActivity() {
        return showActivity;
    }

    public void setShowActivity(int showActivity) {
        this.showActivity = showActivity;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public GroupAnnouncement getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(GroupAnnouncement announcement) {
        this.announcement = announcement;
    }

    public int getShowPic() {
        return showPic;
    }

    public void setShowPic(int showPic) {
        this.showPic = showPic;
    }

    public int getShowGroupChat() {
        return showGroupChat;
    }

    public void setShowGroupChat(int showGroupChat) {
        this.showGroupChat = showGroupChat;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public int getHasRecs() {
        return hasRecs;
    }

    public void setHasRecs(int hasRecs) {
        this.hasRecs = hasRecs;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public int getTopicIndex() {
        return topicIndex;
    }

    public void setTopicIndex(int topicIndex) {
        this.topicIndex = topicIndex;
    }

    public int getIsCreater() {
        return isCreater;
    }

    public void setIsCreater(int isCreater) {
        this.isCreater = isCreater;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<String> getIntroduceImgList() {
        return introduceImgList;
    }

    public void setIntroduceImgList(List<String> introduceImgList) {
        this.introduceImgList = introduceImgList;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fid);
        dest.writeLong(this.createTime);
        dest.writeString(this.logo);
        // writeParcelable records a null marker when the nested object is null, and readParcelable
        // returns null for it. This means null logo_img, groupAuth, lastTopic and announcement
        // survive the round trip as null.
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
        dest.writeInt(this.status_join);
        dest.writeInt(this.groupUnReadMsgCount);
        dest.writeLong(this.nowTime);
        // writeStringList writes a length of -1 for a null list, and createStringArrayList turns
        // that back into null. A null photoList (and later introduceImgList) stays null after a
        // round trip instead of becoming empty.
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
        dest.writeInt(this.showActivity);
        dest.writeString(this.shareUrl);//分享链接
        dest.writeInt(this.lock_add);
        dest.writeInt(this.attention);
        dest.writeParcelable(this.announcement, flags);//公告
        dest.writeInt(this.showPic);
        dest.writeInt(this.showGroupChat);
        dest.writeInt(this.ctype);
        dest.writeInt(this.hasRecs);
        dest.writeInt(this.deptId);
        // The fields from here to the end are written after the others and must keep the same
        // trailing order in the constructor. They are updateFlag, topicIndex, introduce,
        // isCreater, order, introduceImgList, rankUrl, chatRoomId, showChatRoom and
        // autoClearStatus.
        dest.writeInt(updateFlag);
        dest.writeInt(topicIndex);
        dest.writeString(introduce);
        dest.writeInt(isCreater);
        dest.writeInt(order);
        dest.writeStringList(this.introduceImgList);
        dest.writeString(this.rankUrl);
        dest.writeInt(chatRoomId);
        dest.writeInt(showChatRoom);
        dest.writeInt(autoClearStatus);

    }

    /**
     * Rebuilds a group by reading values in exactly the order writeToParcel wrote them. Every
     * field is assigned here except parent and list, so a new instance leaves parent null and list
     * null until getList creates it. Field initializers run first, but the reads overwrite them.
     */
    protected Group(Parcel in) {
        this.fid = in.readInt();
        this.createTime = in.readLong();
        this.logo = in.readString();
        // Each nested Parcelable is read with its own class's loader, so the framework can find
        // that class's CREATOR when rebuilding it.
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
        this.groupChatId = in.readString();
        this.showActivity = in.readInt();
        this.shareUrl = in.readString();
        this.lock_add = in.readInt();
        this.attention = in.readInt();
        this.announcement = in.readParcelable(GroupAnnouncement.class.getClassLoader());
        this.showPic = in.readInt();
        this.showGroupChat = in.readInt();
        this.ctype = in.readInt();
        this.hasRecs = in.readInt();
        this.deptId = in.readInt();
        updateFlag = in.readInt();
        topicIndex = in.readInt();
        introduce = in.readString();
        isCreater = in.readInt();
        order = in.readInt();
        introduceImgList = in.createStringArrayList();
        this.rankUrl = in.readString();
        this.chatRoomId = in.readInt();
        this.showChatRoom = in.readInt();
        this.autoClearStatus = in.readInt();
    }

    /**
     * Android finds this static field by the name CREATOR when it unparcels a Group; renaming or
     * removing it breaks unparceling. createFromParcel delegates to the protected constructor.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            // The returned array has its slots filled with null. The framework fills it when it
            // reads a typed array of groups.
            return new Group[size];
        }
    };
}
