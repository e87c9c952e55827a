/*
 * Parcelable model of a school or unit entry, holding a display name, an internal code, a web URL,
 * two integer flags and a placeholder marker.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class InviteUnit implements Parcelable {

    private String displayname; //学校名称
    private String dwcode; //学校内部编码
    private int isActive;
    private int canDel;
    private String weburl;
    /**
     * Stored as a boolean, but written to the parcel as int 1 or 0, and read back as true for any
     * non-zero value.
     */
    private boolean placeholder;

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getDwcode() {
        return dwcode;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setCanDel(int canDel) {
        this.canDel = canDel;
    }

    public int getCanDel() {
        return canDel;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes weburl third, ahead of the ints, which is not the field order. The Parcel
        // constructor reads in this same order, and the two must change together.
        dest.writeString(this.displayname);
        dest.writeString(this.dwcode);
        dest.writeString(this.weburl);
        dest.writeInt(this.isActive);
        dest.writeInt(this.canDel);
        dest.writeInt(this.placeholder ? 1 : 0);
    }

    public InviteUnit() {
    }

    /**
     * Reads displayname, dwcode, weburl, isActive, canDel, then placeholder, mirroring
     * writeToParcel.
     */
    protected InviteUnit(Parcel in) {
        this.displayname = in.readString();
        this.dwcode = in.readString();
        this.weburl = in.readString();
        this.isActive = in.readInt();
        this.canDel = in.readInt();
        this.placeholder = in.readInt() != 0;
    }

    public static final Creator<InviteUnit> CREATOR = new Creator<InviteUnit>() {
        @Override
        public InviteUnit createFromParcel(Parcel in) {
            return new InviteUnit(in);
        }

        @Override
        public InviteUnit[] newArray(int size) {
            return new InviteUnit[size];
        }
    };
}
