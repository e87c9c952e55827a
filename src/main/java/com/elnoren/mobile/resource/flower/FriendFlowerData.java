/*
 * Holds one friend's uid and puid together with that friend's flower counts, and can be passed
 * through the platform's Parcel mechanism. writeToParcel and the Parcel constructor must handle
 * puid, uid and count in the same order. The nested count is itself a Parcelable and may be null.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 好友的花朵数据：一个用户的 uid、puid 与其花朵统计
 */
public class FriendFlowerData implements Parcelable {
    private String puid;
    private String uid;
    private UserFlowerData count;

    public FriendFlowerData() {
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public UserFlowerData getCount() {
        return count;
    }

    public void setCount(UserFlowerData count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
        dest.writeString(this.uid);
        // The flags are passed on so the nested counts are written under the same rules.
        dest.writeParcelable(this.count, flags);
    }

    protected FriendFlowerData(Parcel in) {
        this.puid = in.readString();
        this.uid = in.readString();
        // UserFlowerData's class loader lets the parcel find the nested type when it rebuilds it.
        this.count = in.readParcelable(UserFlowerData.class.getClassLoader());
    }

    /**
     * The platform looks up a public static field named CREATOR to rebuild the object from a
     * parcel, so its name and modifiers must stay as they are.
     */
    public static final Creator<FriendFlowerData> CREATOR = new Creator<FriendFlowerData>() {
        @Override
        public FriendFlowerData createFromParcel(Parcel source) {
            return new FriendFlowerData(source);
        }

        @Override
        public FriendFlowerData[] newArray(int size) {
            return new FriendFlowerData[size];
        }
    };
}
