/*
 * Parcelable bean holding a list of Topic, a UserAuth and an update_time long, with plain
 * accessors. writeToParcel writes the list, then userAuth, then the timestamp. The Parcel
 * constructor, reached through CREATOR, reads them back in that order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopTopicList implements Parcelable {
    private List<Topic> list;
    private UserAuth userAuth;
    private long update_time;

    public List<Topic> getList() {
        return list;
    }

    public void setList(List<Topic> list) {
        this.list = list;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public TopTopicList() {
    }

    /**
     * The list is rebuilt through Topic.CREATOR and userAuth with its own class loader; a null
     * written for either comes back null, and reordering these reads would misplace the timestamp.
     */
    protected TopTopicList(Parcel in) {
        list = in.createTypedArrayList(Topic.CREATOR);
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        update_time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
        dest.writeParcelable(userAuth, flags);
        dest.writeLong(update_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopTopicList> CREATOR = new Creator<TopTopicList>() {
        @Override
        public TopTopicList createFromParcel(Parcel in) {
            return new TopTopicList(in);
        }

        @Override
        public TopTopicList[] newArray(int size) {
            return new TopTopicList[size];
        }
    };
}
