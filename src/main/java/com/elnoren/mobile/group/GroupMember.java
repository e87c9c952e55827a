/*
 * Carries one group member's profile fields (ids, nick and name, picture, school, manager and
 * member type, join time, topic count) and passes them between Android components as a Parcelable.
 * The public no-argument constructor plus the setters build instances in code, while CREATOR
 * rebuilds them from a Parcel through the protected constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupMember implements Parcelable {
    private String uid;
    private String nick;
    private String name;
    private String pic;
    private int manager;
    private String schoolname;
    private int memberType ;
    private String puid;
    /**
     * Kept as a long and written with writeLong, so values beyond the int range survive parceling.
     */
    private long joinTime;
    /**
     * Held as a String, so it is parceled as text and may be null.
     */
    private String topicCount;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public String getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(String topicCount) {
        this.topicCount = topicCount;
    }

    /**
     * Leaves every field at its default: null for the strings and 0 for manager, memberType and
     * joinTime.
     */
    public GroupMember() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uid);
        parcel.writeString(nick);
        parcel.writeString(name);
        parcel.writeString(pic);
        parcel.writeInt(manager);
        parcel.writeString(schoolname);
        parcel.writeInt(memberType);
        parcel.writeString(puid);
        parcel.writeLong(joinTime);
        parcel.writeString(topicCount);
    }

    /**
     * Reads in the same sequence writeToParcel writes. A mismatch, such as swapping manager and
     * schoolname, would misread every value after it.
     */
    protected GroupMember(Parcel in) {
        uid = in.readString();
        nick = in.readString();
        name = in.readString();
        pic = in.readString();
        manager = in.readInt();
        schoolname = in.readString();
        memberType = in.readInt();
        puid = in.readString();
        joinTime = in.readLong();
        topicCount = in.readString();
    }
    public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel in) {
            return new GroupMember(in);
        }

        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };

}
