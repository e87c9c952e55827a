/*
 * Bundles a user's flower data with a star count and a subscriber total as a Parcelable, so all
 * three can pass between Android components as one object. writeToParcel and the Parcel
 * constructor must handle the fields in the same order (parcelable, then float, then int), because
 * a Parcel is read back by position.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户个人花瓣信息
 */
public class UserStatisData implements Parcelable {
    //用户花数据
    private UserFlowerData flowerData;
    //用户个人订阅的星星数量
    private float starCount;
    //个人所有课程订阅的总人数
    private int mySubjectSubscriCount;
    
    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel; it delegates to the
     * protected constructor.
     */
    public static final Creator<UserStatisData> CREATOR = new Creator<UserStatisData>() {
        @Override
        public UserStatisData createFromParcel(Parcel in) {
            return new UserStatisData(in);
        }

        @Override
        public UserStatisData[] newArray(int size) {
            return new UserStatisData[size];
        }
    };

    public UserStatisData() {
    }

    protected UserStatisData(Parcel in) {
        // UserFlowerData's class loader is passed so the nested parcelable can be instantiated.
        flowerData = in.readParcelable(UserFlowerData.class.getClassLoader());
        starCount = in.readFloat();
        mySubjectSubscriCount = in.readInt();
    }

    public void setFlowerData(UserFlowerData flowerData) {
        this.flowerData = flowerData;
    }

    public UserFlowerData getFlowerData() {
        return flowerData;
    }

    public void setStarCount(float starCount) {
        this.starCount = starCount;
    }

    public float getStarCount() {
        return starCount;
    }

    public void setMySubjectSubscriCount(int mySubjectSubscriCount) {
        this.mySubjectSubscriCount = mySubjectSubscriCount;
    }

    public int getMySubjectSubscriCount() {
        return mySubjectSubscriCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(flowerData, flags);
        dest.writeFloat(starCount);
        dest.writeInt(mySubjectSubscriCount);
    }
}
