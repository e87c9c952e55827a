/*
 * Carries one rewarding user's row between screens as a Parcelable: the ids, name, photo, school,
 * sex, the reward fee and its time. writeToParcel and the Parcel constructor move the nine fields
 * in a single fixed order, and CREATOR rebuilds copies through that constructor. The fee and the
 * time are kept as text; nothing here parses or checks them.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user who gave a reward, with the amount (fee) and the time (dstime).
 */
public class RewardListUserBean implements Parcelable {

    private int uid;
    private String puid;
    private String fid;
    private String name;
    private String photo;
    private String schoolName;
    private int sex;
    private String fee;
    private String dstime;

    public RewardListUserBean() {
    }

    /**
     * A Parcel stores values without names, so this constructor must read in exactly the order
     * writeToParcel writes: uid, puid, fid, name, photo, schoolName, sex, fee, dstime. If one side
     * is reordered, or a field is added on only one side, every later value is read from the wrong
     * slot.
     */
    protected RewardListUserBean(Parcel in) {
        uid = in.readInt();
        puid = in.readString();
        fid = in.readString();
        name = in.readString();
        photo = in.readString();
        schoolName = in.readString();
        sex = in.readInt();
        fee = in.readString();
        dstime = in.readString();
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getDstime() {
        return dstime;
    }

    public void setDstime(String dstime) {
        this.dstime = dstime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(puid);
        dest.writeString(fid);
        dest.writeString(name);
        dest.writeString(photo);
        dest.writeString(schoolName);
        dest.writeInt(sex);
        dest.writeString(fee);
        dest.writeString(dstime);
    }

    /**
     * Android uses this to rebuild an instance, or an array of instances, when the bean is read
     * back out of a Bundle or an Intent extra.
     */
    public static final Creator<RewardListUserBean> CREATOR = new Creator<RewardListUserBean>() {
        @Override
        public RewardListUserBean createFromParcel(Parcel in) {
            return new RewardListUserBean(in);
        }

        @Override
        public RewardListUserBean[] newArray(int size) {
            return new RewardListUserBean[size];
        }
    };
}
