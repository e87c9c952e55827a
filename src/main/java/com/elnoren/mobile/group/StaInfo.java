/*
 * Parcelable bean holding a sign string and two lists of Group, circleList and folderList, with
 * plain accessors. writeToParcel writes sign and then both lists as typed lists. The Parcel
 * constructor, reached through CREATOR, reads them back in that order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StaInfo implements Parcelable{
    private String sign;
    private List<Group> circleList;
    private List<Group> folderList;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<Group> getCircleList() {
        return circleList;
    }

    public void setCircleList(List<Group> circleList) {
        this.circleList = circleList;
    }

    public List<Group> getFolderList() {
        return folderList;
    }

    public void setFolderList(List<Group> folderList) {
        this.folderList = folderList;
    }

    public StaInfo(){
    }

    /**
     * Both lists are rebuilt through Group.CREATOR, so their elements must be Group. A null list
     * comes back null, and swapping the two reads would exchange circles and folders.
     */
    protected StaInfo(Parcel in) {
        sign = in.readString();
        circleList = in.createTypedArrayList(Group.CREATOR);
        folderList = in.createTypedArrayList(Group.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sign);
        dest.writeTypedList(circleList);
        dest.writeTypedList(folderList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StaInfo> CREATOR = new Creator<StaInfo>() {
        @Override
        public StaInfo createFromParcel(Parcel in) {
            return new StaInfo(in);
        }

        @Override
        public StaInfo[] newArray(int size) {
            return new StaInfo[size];
        }
    };

}
