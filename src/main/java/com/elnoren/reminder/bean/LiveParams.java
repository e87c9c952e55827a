/*
 * Carries the parameters of one live stream: stream and video identifiers, a push address, user
 * details, pull addresses in a PullLinks, a replay download address in a ReplayUrl, and several
 * int flags and states. Attachment fills it with Gson from the JSON description object, so each
 * field name doubles as its JSON key. It also travels between components as a Parcelable. The
 * Parcel constructor and writeToParcel list all seventeen fields in the same order, with the two
 * nested objects written as parcelables.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveParams implements Parcelable {
    private String streamName;
    private String vdoid;
    private String pushUrl;

    /**
     * Gson parses puid and the other int fields strictly. A non-numeric string in the JSON throws,
     * and Attachment's catch then leaves att_live unset instead of producing a partly filled
     * object.
     */
    private int puid;
    private String iconUrl;
    private String userName;

    /**
     * Spelled with a capital V, so Gson matches it only to a JSON key spelled ViewerName. Renaming
     * the field would stop that key from being read.
     */
    private String ViewerName;//自己

    /**
     * 拉流地址：flv流、rtmp流、原始流
     */
    private PullLinks pullUrl;

    private int type;

    /**
     * 回放视频下载地址
     */
    private ReplayUrl downUrl;

    /**
     * 直播状态
     */
    private int liveState;

    /**
     * 直播模式
     */
    private int modeType;

    /**
     * 是否允许留言
     */
    private int ifReview;

    /**
     * 是否开启短信提醒
     */
    private int ifRemind;

    private int chatRoomId;
    private String pageNum;
    private String thumb;


    /**
     * Nested objects are read with their own class loaders. A null written by writeParcelable
     * reads back as null, so a missing pull or replay address survives the round trip.
     */
    protected LiveParams(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
        pushUrl = in.readString();
        puid = in.readInt();
        iconUrl = in.readString();
        userName = in.readString();
        ViewerName = in.readString();
        pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        type = in.readInt();
        downUrl = in.readParcelable(ReplayUrl.class.getClassLoader());
        liveState = in.readInt();
        modeType = in.readInt();
        ifReview = in.readInt();
        ifRemind = in.readInt();
        chatRoomId = in.readInt();
        pageNum = in.readString();
        thumb = in.readString();
    }

    /**
     * This order is the wire format. Strings, ints and parcelables interleave, so swapping two
     * writes without matching the constructor silently corrupts the fields that follow rather than
     * failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streamName);
        dest.writeString(vdoid);
        dest.writeString(pushUrl);
        dest.writeInt(puid);
        dest.writeString(iconUrl);
        dest.writeString(userName);
        dest.writeString(ViewerName);
        dest.writeParcelable(pullUrl, flags);
        dest.writeInt(type);
        dest.writeParcelable(downUrl, flags);
        dest.writeInt(liveState);
        dest.writeInt(modeType);
        dest.writeInt(ifReview);
        dest.writeInt(ifRemind);
        dest.writeInt(chatRoomId);
        dest.writeString(pageNum);
        dest.writeString(thumb);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework uses this to rebuild a LiveParams from a Parcel when Attachment reads its
     * att_live payload.
     */
    public static final Creator<LiveParams> CREATOR = new Creator<LiveParams>() {
        @Override
        public LiveParams createFromParcel(Parcel in) {
            return new LiveParams(in);
        }

        @Override
        public LiveParams[] newArray(int size) {
            return new LiveParams[size];
        }
    };

    /**
     * Gson uses this no-argument constructor when decoding the description object, then sets the
     * fields directly by reflection without calling the setters.
     */
    public LiveParams() {

    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getViewerName() {
        return ViewerName;
    }

    public void setViewerName(String viewerName) {
        ViewerName = viewerName;
    }

    public PullLinks getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(PullLinks pullUrl) {
        this.pullUrl = pullUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ReplayUrl getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(ReplayUrl downUrl) {
        this.downUrl = downUrl;
    }

    public int getLiveState() {
        return liveState;
    }

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    public int getModeType() {
        return modeType;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public int getIfReview() {
        return ifReview;
    }

    public void setIfReview(int ifReview) {
        this.ifReview = ifReview;
    }

    public int getIfRemind() {
        return ifRemind;
    }

    public void setIfRemind(int ifRemind) {
        this.ifRemind = ifRemind;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
