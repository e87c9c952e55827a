/*
 * Holds one group's descriptive data and lets it pass between Android components as a Parcel. The
 * no-argument constructor leaves every field at its default. The Parcel constructor refills each
 * field in the same order writeToParcel writes them, and CREATOR links the two for the framework.
 * The accessors read and replace fields without checks.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

@SuppressWarnings("unused")
public class AttGroupInfo implements Parcelable{

    private String groupId;
    private String bbsId;
    private String groupName;
    private List<String> groupLogo;
    private String shareUrl;
    private String creatorId;
    private String creatorLogo;
    private String creatorName;
    private long createTime;
    private String inviteCode;
    /**
     * Starts at 1 for objects built with the no-argument constructor. The Parcel constructor
     * overwrites it with whatever value was written, so 1 is only a default and not a guarantee.
     */
    private int ctype = 1;
    private String introduce;

    public AttGroupInfo() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. A mismatch in order or type on either
     * side misaligns every field that follows.
     */
    protected AttGroupInfo(Parcel in) {
        groupId = in.readString();
        bbsId = in.readString();
        groupName = in.readString();
        // createStringArrayList pairs with writeStringList and returns null for a list that was
        // written as null.
        groupLogo = in.createStringArrayList();
        shareUrl = in.readString();
        creatorId = in.readString();
        creatorLogo = in.readString();
        creatorName = in.readString();
        // createTime is a long and must be read with readLong to match writeLong. Reading it as an
        // int would shift every later field.
        createTime = in.readLong();
        inviteCode = in.readString();
        ctype = in.readInt();
        introduce = in.readString();
    }

    public static final Creator<AttGroupInfo> CREATOR = new Creator<AttGroupInfo>() {
        @Override
        public AttGroupInfo createFromParcel(Parcel in) {
            return new AttGroupInfo(in);
        }

        @Override
        public AttGroupInfo[] newArray(int size) {
            return new AttGroupInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in declaration order, which here matches the read order in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(bbsId);
        dest.writeString(groupName);
        dest.writeStringList(groupLogo);
        dest.writeString(shareUrl);
        dest.writeString(creatorId);
        dest.writeString(creatorLogo);
        dest.writeString(creatorName);
        dest.writeLong(createTime);
        dest.writeString(inviteCode);
        dest.writeInt(ctype);
        dest.writeString(introduce);
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns the stored list, not a copy.
     */
    public List<String> getGroupLogo() {
        return groupLogo;
    }

    public void setGroupLogo(List<String> groupLogo) {
        this.groupLogo = groupLogo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorLogo() {
        return creatorLogo;
    }

    public void setCreatorLogo(String creatorLogo) {
        this.creatorLogo = creatorLogo;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }
}
