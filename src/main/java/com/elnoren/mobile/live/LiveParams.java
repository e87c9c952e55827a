/*
 * Holds everything needed to start a live session, whether pushing or pulling, and travels between
 * components as a Parcelable. The Parcel constructor and writeToParcel must keep one field order,
 * which differs from the declaration order. equals and hashCode rest only on streamName and vdoid
 * and ignore every other field.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.PullLinks;
import com.elnoren.fanya.common.model.ReplayUrl;

public class LiveParams implements Parcelable {

    private String streamName;
    private String vdoid;
    private String pushUrl;
    /**
     * LiveController compares this, as text, with the logged-in user's puid to choose push or
     * pull.
     */
    private int puid;
    private String iconUrl;
    private String userName;
    private String ViewerName;
    private PullLinks pullUrl;
    private ReplayUrl downUrl;
    private int type;
    private int liveState;
    /**
     * Stays Integer.MIN_VALUE until set, and that value is carried through parceling like any
     * other.
     */
    private int chatRoomId = Integer.MIN_VALUE;
    private int modeType;
    private String liveTitle;
    private String liveIntroduce;
    private int livestatus;
    private String source;

    public LiveParams() {
    }

    /**
     * Must read exactly the order writeToParcel writes: type sits between pullUrl and downUrl, and
     * modeType comes before chatRoomId, unlike the declaration order. A new field has to go at the
     * same position in both methods.
     */
    protected LiveParams(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
        pushUrl = in.readString();
        puid = in.readInt();
        iconUrl = in.readString();
        userName = in.readString();
        ViewerName = in.readString();
        // readParcelable uses the given loader to find the nested PullLinks class when rebuilding
        // it.
        pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        type = in.readInt();
        downUrl = in.readParcelable(ReplayUrl.class.getClassLoader());
        liveState = in.readInt();
        modeType = in.readInt();
        chatRoomId = in.readInt();
        liveTitle = in.readString();
        liveIntroduce = in.readString();
        livestatus = in.readInt();
        source = in.readString();
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(streamName);
        parcel.writeString(vdoid);
        parcel.writeString(pushUrl);
        parcel.writeInt(puid);
        parcel.writeString(iconUrl);
        parcel.writeString(userName);
        parcel.writeString(ViewerName);
        parcel.writeParcelable(pullUrl, i);
        parcel.writeInt(type);
        parcel.writeParcelable(downUrl, i);
        parcel.writeInt(liveState);
        parcel.writeInt(modeType);
        parcel.writeInt(chatRoomId);
        parcel.writeString(liveTitle);
        parcel.writeString(liveIntroduce);
        parcel.writeInt(livestatus);
        parcel.writeString(source);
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

    public int getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public String getLiveIntroduce() {
        return liveIntroduce;
    }

    public void setLiveIntroduce(String liveIntroduce) {
        this.liveIntroduce = liveIntroduce;
    }

    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Uses exact class equality, so a subclass never equals a LiveParams. Two params for the same
     * stream and video are equal even if their titles, urls or states differ.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LiveParams that = (LiveParams) o;

        // Accepts a null streamName or vdoid, like hashCode.
        if (streamName != null ? !streamName.equals(that.streamName) : that.streamName != null) {
            return false;
        }
        return vdoid != null ? vdoid.equals(that.vdoid) : that.vdoid == null;

    }

    /**
     * Starts at 31 plus the streamName hash and folds in vdoid with multiplier 31, using 0 for
     * null; with both null the result is 31 * 31 = 961. It uses the same two fields as equals, so
     * equal params hash alike.
     */
    @Override
    public int hashCode() {
        int result = 31 + (streamName == null ? 0 : streamName.hashCode());
        result = 31 * result + (vdoid != null ? vdoid.hashCode() : 0);
        return result;
    }
}
