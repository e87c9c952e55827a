/*
 * Holds a course or activity card attached to a chat message and carries it between Android
 * components as a Parcelable. Most fields are plain data filled by setters or JSON mapping. The
 * live-broadcast parameters are derived lazily: getLiveParams turns the description map into a
 * LiveParams only when type is 4 and caches it, and setDescription drops that cache. writeToParcel
 * and the Parcel constructor must list fields in the same order and with the same types. They skip
 * liveParams and mLiveStatus, so an unparcelled copy rebuilds liveParams from description on
 * demand and starts with no live status.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.fanya.common.model.LiveStatus;
import com.gartetor.common.GsonHelper;

import java.util.HashMap;

public class AttChatCourse implements Parcelable {
    private String id;
    private String title;
    private String subTitle;
    private String url;
    private String logo;
    private int type;//类型，4为直播
    private int status;
    private int msgStatus;
    private long msgTime;
    private String extraInfo;
    private int toolbarType = 1;//工具栏类型，默认1
    /**
     * Raw key/value parameters of the card. This is the source getLiveParams converts for type-4
     * cards, and it is parcelled with writeSerializable, so every key and value inside must itself
     * be Serializable or writing fails.
     */
    private HashMap description;//参数
    private String typeTitle;
    private String tjTitle;
    private String startends;//开始结束时间
    private int activeType;//活动类型
    private int ifReview;//是否有点评
    private GroupDiscussParm group;//小组参数

    private AttCourseInfo courseInfo;
    /**
     * Cache for getLiveParams. It is transient and not parcelled, so it stays null after
     * unparcelling until it is recomputed or set through setLiveParams.
     */
    private transient LiveParams liveParams;
    private int ishtml;//是否是html 5跳转

    private String sendurl;
    private String timeLongch;
    private String cardStatusTip;//卡片状态提示
    private int aid;
    private String planId;
    private int sort;
    private String curl;
    private String general;
    private String createtime;
    private String sourcename;
    private int atype;
    private String atypeName;

    /**
     * Set from outside through setLiveStatus. It is transient and never written to the parcel, so
     * a copy received through a Parcel returns null from getLiveStatus.
     */
    transient LiveStatus mLiveStatus;//直播状态

    public LiveStatus getLiveStatus() {
        return mLiveStatus;
    }

    public void setLiveStatus(LiveStatus liveStatus) {
        this.mLiveStatus = liveStatus;
    }

    /**
     * Stores parameters directly. For a card whose type is not 4, or whose description is null,
     * this is the only way getLiveParams can return a non-null value.
     */
    public void setLiveParams(LiveParams liveParams) {
        this.liveParams = liveParams;
    }

    public AttCourseInfo getCourseInfo() {

        return courseInfo;
    }

    public void setCourseInfo(AttCourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    public String getId() {
        return id;
    }

    public String getStartends() {
        return startends;
    }

    public void setStartends(String startends) {
        this.startends = startends;
    }

    public int getIfReview() {
        return ifReview;
    }

    public void setIfReview(int ifReview) {
        this.ifReview = ifReview;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getSubTitle() {
        return subTitle;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getTjTitle() {
        return tjTitle;
    }

    public void setTjTitle(String tjTitle) {
        this.tjTitle = tjTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public GroupDiscussParm getGroup() {
        return group;
    }

    public void setGroup(GroupDiscussParm group) {
        this.group = group;
    }

    public int getIshtml() {
        return ishtml;
    }

    public void setIshtml(int ishtml) {
        this.ishtml = ishtml;
    }

    public String getTimeLongch() {
        return timeLongch;
    }

    public void setTimeLongch(String timeLongch) {
        this.timeLongch = timeLongch;
    }

    public String getSendurl() {
        return sendurl;
    }

    public void setSendurl(String sendurl) {
        this.sendurl = sendurl;
    }


    public String getCardStatusTip() {
        return cardStatusTip;
    }

    public void setCardStatusTip(String cardStatusTip) {
        this.cardStatusTip = cardStatusTip;
    }

    public HashMap getDescription() {
        return description;
    }

    /**
     * Clears the cached liveParams first, so the next getLiveParams re-derives it from the new map
     * instead of returning values parsed from the old one. This also discards anything given
     * through setLiveParams.
     */
    public void setDescription(HashMap description) {
        this.liveParams = null;
        this.description = description;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getCurl() {
        return curl;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public String getGeneral() {
        return general;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getSourcename() {
        return sourcename;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public String getAtypeName() {
        return atypeName;
    }

    public void setAtypeName(String atypeName) {
        this.atypeName = atypeName;
    }

    /**
     * No-argument constructor. Every field keeps its Java default except toolbarType, which starts
     * at 1 from its initializer.
     */
    public AttChatCourse() {

    }

    /**
     * Returns the cached value when one exists, so repeated calls on a type-4 card parse only
     * once. The cache is reset only by setDescription and replaced only by setLiveParams. A card
     * of any other type, or one without a description, never parses and returns just what
     * setLiveParams stored, possibly null.
     */
    public LiveParams getLiveParams() {
        // 直播类型时由参数懒解析出直播参数
        if (description != null && liveParams == null && type == 4) {
            // Round-trips the map through JSON with the shared Gson helper so its keys are matched
            // to LiveParams fields by name. If the parse gives null, the cache stays empty and the
            // next call tries again.
            String regular = GsonHelper.getInstance().toJson(description);
            liveParams = GsonHelper.getInstance().fromJson(regular, LiveParams.class);
        }
        return liveParams;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special contents flag is reported.
        return 0;
    }

    /**
     * Writes fields in a fixed sequence that the Parcel constructor reads back one for one.
     * extraInfo comes after ifReview rather than in declaration order, so any field added or moved
     * must change both methods identically, or later reads shift onto the wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.url);
        dest.writeString(this.logo);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeInt(this.msgStatus);
        dest.writeLong(this.msgTime);
        dest.writeInt(this.toolbarType);
        dest.writeSerializable(this.description);
        dest.writeString(this.typeTitle);
        dest.writeString(this.tjTitle);
        dest.writeString(this.startends);
        dest.writeInt(this.activeType);
        dest.writeInt(this.ifReview);
        dest.writeString(this.extraInfo);
        dest.writeInt(this.ishtml);

        dest.writeString(this.sendurl);
        dest.writeString(this.timeLongch);
        dest.writeString(this.cardStatusTip);
        // writeParcelable also records the runtime class, so a ChatCourseInfo stored in courseInfo
        // comes back as a ChatCourseInfo. A null courseInfo or group is written as null and read
        // back as null.
        dest.writeParcelable(this.courseInfo, flags);
        dest.writeParcelable(this.group, flags);
        dest.writeInt(this.aid);
        dest.writeString(this.planId);
        dest.writeInt(this.sort);
        dest.writeString(this.curl);
        dest.writeString(this.general);
        dest.writeString(this.createtime);
        dest.writeString(this.sourcename);
        dest.writeInt(this.atype);
        dest.writeString(this.atypeName);
    }

    /**
     * Mirrors writeToParcel, reading the same types in the same order. liveParams and mLiveStatus
     * are not read and stay null.
     */
    protected AttChatCourse(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.url = in.readString();
        this.logo = in.readString();
        this.type = in.readInt();
        this.status = in.readInt();
        this.msgStatus = in.readInt();
        this.msgTime = in.readLong();
        this.toolbarType = in.readInt();
        // The cast assumes the serialized object is the HashMap written from description. A null
        // description round-trips as null.
        this.description = (HashMap) in.readSerializable();
        this.typeTitle = in.readString();
        this.tjTitle = in.readString();
        this.startends = in.readString();
        this.activeType = in.readInt();
        this.ifReview = in.readInt();
        this.extraInfo = in.readString();
        this.ishtml = in.readInt();
        this.sendurl = in.readString();
        this.timeLongch = in.readString();
        this.cardStatusTip = in.readString();
        // Each nested read uses the declared class's loader to find the recorded Parcelable class
        // and its CREATOR.
        this.courseInfo = in.readParcelable(AttCourseInfo.class.getClassLoader());
        this.group = in.readParcelable(GroupDiscussParm.class.getClassLoader());
        this.aid = in.readInt();
        this.planId = in.readString();
        this.sort = in.readInt();
        this.curl = in.readString();
        this.general = in.readString();
        this.createtime = in.readString();
        this.sourcename = in.readString();
        this.atype = in.readInt();
        this.atypeName = in.readString();
    }

    /**
     * Factory the platform looks up by the name CREATOR to rebuild instances and typed arrays.
     */
    public static final Parcelable.Creator<AttChatCourse> CREATOR = new Parcelable.Creator<AttChatCourse>() {
        @Override
        public AttChatCourse createFromParcel(Parcel source) {
            return new AttChatCourse(source);
        }

        @Override
        public AttChatCourse[] newArray(int size) {
            return new AttChatCourse[size];
        }
    };
}
