/*
 * Parcelable holder for two strings, opaclendurl and a display name, passed between Android
 * components. The Parcel constructor must read the fields in the order writeToParcel writes them:
 * opaclendurl first, then showName.
 */
package com.elnoren.mobile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 个人中心的信息
 */

public class PersonalCenterInfo implements Parcelable {
    private String opaclendurl;
    
    private String showName;
    
    /**
     * Reads must match the write order exactly; swapping them would silently exchange the two
     * values. writeString accepts null, and readString returns it.
     */
    public PersonalCenterInfo(Parcel in) {
        opaclendurl = in.readString();
        
        showName = in.readString();
    }
    
    public PersonalCenterInfo() {
        
    }
    
    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(opaclendurl);
        
        out.writeString(showName);
    }
    
    public String getOpaclendurl() {
        return opaclendurl;
    }
    
    public void setOpaclendurl(String opaclendurl) {
        this.opaclendurl = opaclendurl;
    }
    
    public String getShowName() {
        return showName;
    }
    
    public void setShowName(String showName) {
        this.showName = showName;
    }
    
    /**
     * Android looks up this public static CREATOR to rebuild instances. newArray returns an array
     * of nulls of the requested size.
     */
    @SuppressWarnings("rawtypes")
	public static final Parcelable.Creator<PersonalCenterInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public PersonalCenterInfo createFromParcel(Parcel in) {
            return new PersonalCenterInfo(in);
        }
        
        @Override
        public PersonalCenterInfo[] newArray(int size) {
            return new PersonalCenterInfo[size];
        }
    };
}
