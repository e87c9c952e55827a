/*
 * Bundles live stream parameters: stream name, vdoid, a push URL, pull links, replay URLs and
 * user, type and state values, parceled so they can pass between Android components. writeToParcel
 * and the Parcel constructor walk all twelve fields in declaration order, and the two nested
 * objects, PullLinks and ReplayUrl, sit in the middle of that sequence and are handled by their
 * own CREATORs. Any change to one method must be mirrored in the other at the same position, or
 * every later value is misread.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MoocLiveParams implements Parcelable {
    private String streamName;
    private String vdoid;
    private String pushUrl;
    private int puid;
    private String iconUrl;
    private String userName;
    /**
     * ViewerName keeps its capital V; setViewerName assigns it without this. because the parameter
     * name differs from the field in case.
     */
    private String ViewerName;
    private PullLinks pullUrl;
    private int type;
    private ReplayUrl downUrl;
    private int liveState;
    private int modeType;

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

    public MoocLiveParams() {
    }

    protected MoocLiveParams(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
        pushUrl = in.readString();
        puid = in.readInt();
        iconUrl = in.readString();
        userName = in.readString();
        ViewerName = in.readString();
        // pullUrl and downUrl are read with their own class loaders so readParcelable can locate
        // the PullLinks and ReplayUrl CREATORs; either one written as null comes back null.
        pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        type = in.readInt();
        downUrl = in.readParcelable(ReplayUrl.class.getClassLoader());
        liveState = in.readInt();
        modeType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streamName);
        dest.writeString(vdoid);
        dest.writeString(pushUrl);
        dest.writeInt(puid);
        dest.writeString(iconUrl);
        dest.writeString(userName);
        dest.writeString(ViewerName);
        // flags is handed unchanged to the nested writes, which fall between the ViewerName string
        // and the type int.
        dest.writeParcelable(pullUrl, flags);
        dest.writeInt(type);
        dest.writeParcelable(downUrl, flags);
        dest.writeInt(liveState);
        dest.writeInt(modeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild MoocLiveParams; newArray sizes a typed array whose slots start
     * null.
     */
    public static final Parcelable.Creator<MoocLiveParams> CREATOR = new Creator<MoocLiveParams>() {
        @Override
        public MoocLiveParams createFromParcel(Parcel source) {
            return new MoocLiveParams(source);
        }

        @Override
        public MoocLiveParams[] newArray(int size) {
            return new MoocLiveParams[size];
        }
    };
}
