/*
 * Parcelable record of an invite code for a chat group. It holds a sysid, the group id, a short
 * link, the code, a code2Url, and two expiry values. Five string fields are followed by a long and
 * an int. The Parcel constructor has to read them back in that same sequence, or values shift into
 * the wrong fields. CREATOR rebuilds instances from a Parcel.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class ImInviteCodeInfo implements Parcelable{
    private String sysid;
    private String chatgroupId;
    private String shortLink;
    private String inviteCode;
    private String code2Url;
    /**
     * Stored as a long and written with writeLong, unlike expire below.
     */
    private long expireTime;
    /**
     * Plain int written with writeInt. It is a separate value from expireTime, and the two are
     * never kept in step.
     */
    private int expire;

    public String getSysid() {
        return sysid;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }

    public String getChatgroupId() {
        return chatgroupId;
    }

    public void setChatgroupId(String chatgroupId) {
        this.chatgroupId = chatgroupId;
    }

    public String getShortLink() {
        return shortLink;
    }

    public void setShortLink(String shortLink) {
        this.shortLink = shortLink;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getCode2Url() {
        return code2Url;
    }

    public void setCode2Url(String code2Url) {
        this.code2Url = code2Url;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public ImInviteCodeInfo() {}

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sysid);
        dest.writeString(this.chatgroupId);
        dest.writeString(this.shortLink);
        dest.writeString(this.inviteCode);
        dest.writeString(this.code2Url);
        dest.writeLong(this.expireTime);
        dest.writeInt(this.expire);
    }

    /**
     * Must mirror writeToParcel exactly. Swapping readLong and readInt, for example, would misread
     * both expiry values.
     */
    protected ImInviteCodeInfo(Parcel in) {
        this.sysid = in.readString();
        this.chatgroupId = in.readString();
        this.shortLink = in.readString();
        this.inviteCode = in.readString();
        this.code2Url = in.readString();
        this.expireTime = in.readLong();
        this.expire = in.readInt();
    }

    /**
     * Required by Parcelable under this exact static name.
     */
    public static final Parcelable.Creator<ImInviteCodeInfo> CREATOR = new Parcelable.Creator<ImInviteCodeInfo>() {
        @Override
        public ImInviteCodeInfo createFromParcel(Parcel source) {
            return new ImInviteCodeInfo(source);
        }

        @Override
        public ImInviteCodeInfo[] newArray(int size) {
            return new ImInviteCodeInfo[size];
        }
    };
}
