/*
 * Holds one live room's data (status, ids, creator, push and pull addresses, replay file details
 * and chat room) as a mutable bean that Android can pass between components as a Parcel. The
 * nested DownloadUrl carries the two replay addresses and is parceled inside the outer object.
 * Getters and setters only store and return fields. The real logic is the pair writeToParcel and
 * the Parcel constructor, which must read fields in exactly the order they are written.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.PullLinks;

public class ChatLiveInfo2 implements Parcelable {
    /**
     * Android rebuilds instances through CREATOR, and createFromParcel defers to the protected
     * Parcel constructor, so the read sequence there defines the wire format.
     */
    public static final Creator<ChatLiveInfo2> CREATOR = new Creator<ChatLiveInfo2>() {
        public ChatLiveInfo2 createFromParcel(Parcel in) {
            return new ChatLiveInfo2(in);
        }

        public ChatLiveInfo2[] newArray(int size) {
            return new ChatLiveInfo2[size];
        }
    };
    /**
     * Starts at -1 rather than 0, so a status that was never set can be told apart from 0; a
     * parceled copy keeps whatever int was written.
     */
    private int liveStatus = -1;            //直播间状态
    private int zhiboId;                    //直播间id
    private String userId;                  //直播创建人id
    private String ViewerName;              //直播间名称
    private String iconUrl;                 //直播间图标
    private String pushUrl;                 //直播推流地址
    private String streamName;              //直播推流名称
    private PullLinks pullUrl;           //直播拉流地址
    private String pageNum;
    private String objectId;                //直播间的回放objectid
    private String fileName;                //直播间的回放文件名
    private String userName;
    /**
     * Distinct from liveStatus despite the near-identical name. Both are parceled independently,
     * and livestatus defaults to 0 where liveStatus defaults to -1.
     */
    private int livestatus;
    private String thumb;                   //回放预览图地址
    private String puid;
    private DownloadUrl downUrl;            //回放地址
    /**
     * Integer.MIN_VALUE marks a chat room id that was never set, and it survives parceling because
     * it is written as a plain int.
     */
    private int chatRoomId = Integer.MIN_VALUE;
    private String liveTitle;
    private String liveIntroduce;
    private String vdoid;

    /**
     * Two replay addresses parceled as a pair of strings, m3u8Url first; either may be null, since
     * Parcel strings carry null.
     */
    public static class DownloadUrl implements Parcelable {
        public static final Creator<DownloadUrl> CREATOR = new Creator<DownloadUrl>() {
            public DownloadUrl createFromParcel(Parcel in) {
                return new DownloadUrl(in);
            }

            public DownloadUrl[] newArray(int size) {
                return new DownloadUrl[size];
            }
        };
        private String m3u8Url;
        private String mp4Url;

        public String getM3u8Url() {
            return m3u8Url;
        }

        public void setM3u8Url(String m3u8Url) {
            this.m3u8Url = m3u8Url;
        }

        public String getMp4Url() {
            return mp4Url;
        }

        public void setMp4Url(String mp4Url) {
            this.mp4Url = mp4Url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.m3u8Url);
            dest.writeString(this.mp4Url);
        }

        public DownloadUrl() {
        }

        /**
         * Reads back in the order writeToParcel wrote, m3u8Url then mp4Url; swapping either side
         * would silently exchange the two addresses.
         */
        protected DownloadUrl(Parcel in) {
            this.m3u8Url = in.readString();
            this.mp4Url = in.readString();
        }
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public int getZhiboId() {
        return zhiboId;
    }

    public void setZhiboId(int zhiboId) {
        this.zhiboId = zhiboId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public DownloadUrl getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(DownloadUrl downUrl) {
        this.downUrl = downUrl;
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

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.liveStatus);
        dest.writeInt(this.zhiboId);
        dest.writeString(this.userId);
        dest.writeString(this.ViewerName);
        dest.writeString(this.iconUrl);
        dest.writeString(this.pushUrl);
        dest.writeString(this.streamName);
        dest.writeString(this.pageNum);
        dest.writeString(this.objectId);
        dest.writeString(this.fileName);
        dest.writeString(this.userName);
        dest.writeInt(this.livestatus);
        dest.writeString(this.thumb);
        dest.writeString(this.puid);
        // writeParcelable records the class name before the data, so a null pullUrl or downUrl is
        // written as a null marker and read back as null.
        dest.writeParcelable(this.pullUrl, flags);
        dest.writeParcelable(this.downUrl, flags);
        dest.writeInt(this.chatRoomId);
        dest.writeString(this.liveTitle);
        dest.writeString(this.liveIntroduce);
        dest.writeString(this.vdoid);
    }

    public ChatLiveInfo2() {
    }

    /**
     * Each read here matches one write in writeToParcel by position, including the int reads for
     * liveStatus, zhiboId, livestatus and chatRoomId.
     */
    protected ChatLiveInfo2(Parcel in) {
        this.liveStatus = in.readInt();
        this.zhiboId = in.readInt();
        this.userId = in.readString();
        this.ViewerName = in.readString();
        this.iconUrl = in.readString();
        this.pushUrl = in.readString();
        this.streamName = in.readString();
        this.pageNum = in.readString();
        this.objectId = in.readString();
        this.fileName = in.readString();
        this.userName = in.readString();
        this.livestatus = in.readInt();
        this.thumb = in.readString();
        this.puid = in.readString();
        // The class loaders let readParcelable resolve PullLinks and DownloadUrl from the class
        // names written alongside their data.
        this.pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        this.downUrl = in.readParcelable(DownloadUrl.class.getClassLoader());
        this.chatRoomId = in.readInt();
        this.liveTitle = in.readString();
        this.liveIntroduce = in.readString();
        this.vdoid = in.readString();
    }
}
