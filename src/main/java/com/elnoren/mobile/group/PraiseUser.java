/*
 * Describes one user who praised a topic, note or notice: three int ids, name, photo, school name
 * and a long insert time. It can be passed between Android components as a Parcel, and
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. Every
 * field except puid has a getter and a setter.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user who praised a topic, note or notice.
 */
public class PraiseUser implements Parcelable {

    /**
     * The three int ids default to 0 and the strings to null until they are set or read from a
     * Parcel.
     */
    private int uid;
    private int puid;
    private int fid;
    private String uname;
    private String uphoto;
    private String schoolName;
    private long insertTime;

    public PraiseUser() {
    }

    /**
     * Reads in exactly the order and types that writeToParcel writes: int uid, int puid, int fid,
     * then the strings uname, uphoto and schoolName, then the long insertTime. Reordering or
     * retyping either side alone would shift every later value, for example putting the school
     * name into uphoto.
     */
    protected PraiseUser(Parcel in) {
        uid = in.readInt();
        puid = in.readInt();
        fid = in.readInt();
        uname = in.readString();
        uphoto = in.readString();
        schoolName = in.readString();
        insertTime = in.readLong();
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Sets the value that writeToParcel writes as the second int.
     */
    public void setPuid(int puid) {
        this.puid = puid;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUphoto() {
        return uphoto;
    }

    public void setUphoto(String uphoto) {
        this.uphoto = uphoto;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added later has to be written here and read in the constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeInt(puid);
        dest.writeInt(fid);
        dest.writeString(uname);
        dest.writeString(uphoto);
        dest.writeString(schoolName);
        dest.writeLong(insertTime);
    }

    public static final Creator<PraiseUser> CREATOR = new Creator<PraiseUser>() {
        @Override
        public PraiseUser createFromParcel(Parcel in) {
            return new PraiseUser(in);
        }

        @Override
        public PraiseUser[] newArray(int size) {
            return new PraiseUser[size];
        }
    };
}
