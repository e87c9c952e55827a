/*
 * Carries a recommended person's puid, name, avatar, unit name and follow flag.
 * DynamicRecommendTypeAdapter builds it for type 5 items, and it passes between components as a
 * Parcelable.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable model of a recommended person to follow; fields are written and read in the same
 * order.
 */
public class DynamicPersonInfo implements Parcelable {

    /**
     * puid is an int here, while AtToInfo keeps puid as a string.
     */
    private int puid;// Number 用户puid puid
    private String name;// String 用户名 name
    private String pic;// String 头像 pic
    private String schoolname;// String 单位名称 schoolname
    /**
     * This class has no getter or setter for isfollow, so only JSON parsing or the parcel
     * constructor fill it.
     */
    private int isfollow;// Number 是否已关注 isfollow

    public static final Creator<DynamicPersonInfo> CREATOR = new Creator<DynamicPersonInfo>() {
        @Override
        public DynamicPersonInfo createFromParcel(Parcel in) {
            return new DynamicPersonInfo(in);
        }

        @Override
        public DynamicPersonInfo[] newArray(int size) {
            return new DynamicPersonInfo[size];
        }
    };

    public DynamicPersonInfo() {
        super();
    }

    /**
     * Two ints bracket three strings. writeToParcel must emit exactly this sequence, or each later
     * field reads the wrong slot.
     */
    protected DynamicPersonInfo(Parcel in) {
        this.puid = in.readInt();
        this.name = in.readString();
        this.pic = in.readString();
        this.schoolname = in.readString();
        this.isfollow = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(puid);
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeString(schoolname);
        dest.writeInt(isfollow);
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
