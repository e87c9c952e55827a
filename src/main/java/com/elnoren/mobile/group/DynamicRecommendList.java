/*
 * Wraps a type code and a list of DynamicRecommend items so the whole list can travel in one
 * Parcel. The type is written first, then the list.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DynamicRecommendList implements Parcelable {

    private int type;
    private List<DynamicRecommend> list;// "list"

    public static final Creator<DynamicRecommendList> CREATOR = new Creator<DynamicRecommendList>() {
        @Override
        public DynamicRecommendList createFromParcel(Parcel in) {
            return new DynamicRecommendList(in);
        }

        @Override
        public DynamicRecommendList[] newArray(int size) {
            return new DynamicRecommendList[size];
        }
    };

    public DynamicRecommendList() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        // A null list is replaced with an empty one before writing. This changes the field itself,
        // and a reader always gets an empty list rather than null.
        if (list == null) {
            list = new ArrayList<DynamicRecommend>();
        }
        dest.writeList(list);
    }

    protected DynamicRecommendList(Parcel in) {
        this.type = in.readInt();
        // readList appends into this fresh list, so a read never yields a null list.
        this.list = new ArrayList<DynamicRecommend>();
        in.readList(this.list, TopicImage.class.getClassLoader());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<DynamicRecommend> getList() {
        return list;
    }

    public void setList(List<DynamicRecommend> list) {
        this.list = list;
    }
}
