/*
 * Holds a copy of a user's profile values so they can be passed between Android components as a
 * Parcelable. castUserInfo builds one from a UserProfile through the setters. writeToParcel
 * flattens all 30 fields into a Parcel in a fixed order, and CREATOR rebuilds an instance through
 * the protected constructor, which reads the same fields back in that same order. The sequence of
 * calls in writeToParcel and in that constructor is the only record of the format, so the two must
 * change together.
 */
package com.elnoren.mobile.group.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.UserProfile;

public class UserForwordInfo implements Parcelable {

    private String uid;
    private String dept;
    private String email;
    private String fid;
    private int hiddenDept;
    private int hiddenEmail;
    private int hiddenName;
    private int hiddenPhone;
    private int hiddenSchoolName;
    private String inviteCode;
    private int isShield;
    private int myFriendCount;
    private int myReplyCount;
    private int mySpecialCount;
    private int mySpecialsSubCount;
    /**
     * The only float field; it travels as a float at its own position in the parcel, so changing
     * its type means changing both writeFloat and readFloat.
     */
    private float myStarCount;
    private String name;
    private String nick;
    private int openedNoteCount;
    private String phone;
    private String pic;
    private String puid;
    private int replyCount;
    /**
     * rights and expireTime are longs and are parcelled with writeLong and readLong; reading
     * either as an int would shift every later value.
     */
    private long rights;
    private String schoolname;
    private int sex;
    private int subScribeCount;
    private int topicCount;
    private long expireTime;
    private int showQrcode;


    /**
     * Leaves strings null and numbers zero; castUserInfo fills the instance through the setters.
     */
    public UserForwordInfo() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which differs from the
     * declaration order. A Parcel carries no field names, so a mismatch in order or type
     * misassigns every value that follows.
     */
    protected UserForwordInfo(Parcel in) {
        this.uid = in.readString();
        this.dept = in.readString();
        this.email = in.readString();
        this.name = in.readString();
        this.nick = in.readString();
        this.phone = in.readString();
        this.pic = in.readString();
        this.schoolname = in.readString();
        // The eight strings read above come first in the stream; the ints start here.
        this.sex = in.readInt();
        this.topicCount = in.readInt();
        this.replyCount = in.readInt();
        this.hiddenDept = in.readInt();
        this.hiddenEmail = in.readInt();
        this.hiddenName = in.readInt();
        this.hiddenPhone = in.readInt();
        this.hiddenSchoolName = in.readInt();
        // fid is a string lying between int fields, so its position here must match its position
        // in writeToParcel exactly.
        this.fid = in.readString();
        this.openedNoteCount = in.readInt();
        this.subScribeCount = in.readInt();
        this.rights = in.readLong();
        this.myFriendCount = in.readInt();
        this.myReplyCount = in.readInt();
        this.mySpecialsSubCount = in.readInt();
        // Read as a float to match writeFloat in writeToParcel.
        this.myStarCount = in.readFloat();
        this.puid = in.readString();
        this.mySpecialCount = in.readInt();
        this.isShield = in.readInt();
        this.inviteCode = in.readString();
        this.expireTime = in.readLong();
        // showQrcode is the last value in the stream; a new field belongs after it, in both this
        // constructor and writeToParcel.
        this.showQrcode = in.readInt();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getHiddenDept() {
        return hiddenDept;
    }

    public void setHiddenDept(int hiddenDept) {
        this.hiddenDept = hiddenDept;
    }

    public int getHiddenEmail() {
        return hiddenEmail;
    }

    public void setHiddenEmail(int hiddenEmail) {
        this.hiddenEmail = hiddenEmail;
    }

    public int getHiddenName() {
        return hiddenName;
    }

    public void setHiddenName(int hiddenName) {
        this.hiddenName = hiddenName;
    }

    public int getHiddenPhone() {
        return hiddenPhone;
    }

    public void setHiddenPhone(int hiddenPhone) {
        this.hiddenPhone = hiddenPhone;
    }

    public int getHiddenSchoolName() {
        return hiddenSchoolName;
    }

    public void setHiddenSchoolName(int hiddenSchoolName) {
        this.hiddenSchoolName = hiddenSchoolName;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getOpenedNoteCount() {
        return openedNoteCount;
    }

    public void setOpenedNoteCount(int openedNoteCount) {
        this.openedNoteCount = openedNoteCount;
    }

    public int getSubScribeCount() {
        return subScribeCount;
    }

    public void setSubScribeCount(int subScribeCount) {
        this.subScribeCount = subScribeCount;
    }

    public long getRights() {
        return rights;
    }

    public void setRights(long rights) {
        this.rights = rights;
    }

    public int getMyFriendCount() {
        return myFriendCount;
    }

    public void setMyFriendCount(int myFriendCount) {
        this.myFriendCount = myFriendCount;
    }

    public int getMyReplyCount() {
        return myReplyCount;
    }

    public void setMyReplyCount(int myReplyCount) {
        this.myReplyCount = myReplyCount;
    }

    public int getMySpecialsSubCount() {
        return mySpecialsSubCount;
    }

    public void setMySpecialsSubCount(int mySpecialsSubCount) {
        this.mySpecialsSubCount = mySpecialsSubCount;
    }

    public float getMyStarCount() {
        return myStarCount;
    }

    public void setMyStarCount(float myStarCount) {
        this.myStarCount = myStarCount;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getMySpecialCount() {
        return mySpecialCount;
    }

    public void setMySpecialCount(int mySpecialCount) {
        this.mySpecialCount = mySpecialCount;
    }

    public int getIsShield() {
        return isShield;
    }

    public void setIsShield(int isShield) {
        this.isShield = isShield;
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

    public int getShowQrcode() {
        return showQrcode;
    }

    public void setShowQrcode(int showQrcode) {
        this.showQrcode = showQrcode;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not consulted and every field is written unconditionally; null strings
     * can be written, since Parcel.writeString accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.dept);
        dest.writeString(this.email);
        dest.writeString(this.name);
        dest.writeString(this.nick);
        dest.writeString(this.phone);
        dest.writeString(this.pic);
        dest.writeString(this.schoolname);
        // Ints follow from here, interleaved with the string fid, the long rights, the float
        // myStarCount, the strings puid and inviteCode and the long expireTime.
        dest.writeInt(this.sex);
        dest.writeInt(this.topicCount);
        dest.writeInt(this.replyCount);
        dest.writeInt(this.hiddenDept);
        dest.writeInt(this.hiddenEmail);
        dest.writeInt(this.hiddenName);
        dest.writeInt(this.hiddenPhone);
        dest.writeInt(this.hiddenSchoolName);
        dest.writeString(this.fid);
        dest.writeInt(this.openedNoteCount);
        dest.writeInt(this.subScribeCount);
        dest.writeLong(this.rights);
        dest.writeInt(this.myFriendCount);
        dest.writeInt(this.myReplyCount);
        dest.writeInt(this.mySpecialsSubCount);
        dest.writeFloat(this.myStarCount);
        dest.writeString(this.puid);
        dest.writeInt(this.mySpecialCount);
        dest.writeInt(this.isShield);
        dest.writeString(this.inviteCode);
        dest.writeLong(this.expireTime);
        dest.writeInt(this.showQrcode);
    }

    /**
     * Copies profile values through matching getters and setters into a new instance; p must be
     * non-null, since a getter is called on it straight away. String values are shared by
     * reference rather than duplicated.
     */
    public static UserForwordInfo castUserInfo(UserProfile p){
        UserForwordInfo r = new UserForwordInfo();
        r.setUid(p.getUid());
        r.setDept(p.getDept());
        r.setEmail(p.getEmail());
        r.setExpireTime(p.getExpireTime());
        r.setFid(p.getFid());
        r.setHiddenDept(p.getHiddenDept());
        r.setHiddenEmail(p.getHiddenEmail());
        r.setHiddenName(p.getHiddenName());
        r.setHiddenPhone(p.getHiddenPhone());
        r.setHiddenSchoolName(p.getHiddenSchoolName());
        r.setInviteCode(p.getInviteCode());
        r.setIsShield(p.getIsShield());
        r.setMyFriendCount(p.getMyFriendCount());
        r.setMyReplyCount(p.getMyReplyCount());
        r.setMySpecialCount(p.getMySpecialCount());
        r.setMySpecialsSubCount(p.getMySpecialsSubCount());
        r.setMyStarCount(p.getMyStarCount());
        r.setName(p.getName());
        r.setNick(p.getNick());
        r.setOpenedNoteCount(p.getOpenedNoteCount());
        r.setPhone(p.getPhone());
        r.setPic(p.getPic());
        r.setPuid(p.getPuid());
        r.setReplyCount(p.getReplyCount());
        r.setRights(p.getRights());
        r.setSchoolname(p.getSchoolname());
        r.setSex(p.getSex());
        r.setUid(p.getUid());
        r.setTopicCount(p.getTopicCount());
        r.setShowQrcode(p.getShowQrcode());
        return r;
    }

    /**
     * Android looks up this static field by the exact name CREATOR when unmarshalling, so it must
     * stay public, static and named this way.
     */
    public static final Creator<UserForwordInfo> CREATOR = new Creator<UserForwordInfo>() {
        @Override
        public UserForwordInfo createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which consumes the values in stream order.
            return new UserForwordInfo(source);
        }

        @Override
        public UserForwordInfo[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new UserForwordInfo[size];
        }
    };
}
