/*
 * Groups FilterItemBean options under a label that has a name, an id, a fold flag and a type code,
 * where the existing comment marks 1 as time selection. The whole group, items included,
 * round-trips through a Parcel.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FilterLabelBean implements Parcelable {
    private String name;
    private String Id;
    private List<FilterItemBean> filterList;
    private boolean fold;
    private int type;//1:时间选择

    private static final int TYPE_TIME_CHOOSE = 1;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public List<FilterItemBean> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<FilterItemBean> filterList) {
        this.filterList = filterList;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    public FilterLabelBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.Id);
        // type is written before the list, unlike the declaration order; the reads in the
        // constructor follow this order.
        dest.writeInt(this.type);
        // writeTypedList writes the items without class names, so the reader must use
        // FilterItemBean.CREATOR, as the constructor does; a null list comes back as null.
        dest.writeTypedList(this.filterList);
        dest.writeByte(this.fold ? (byte) 1 : (byte) 0);
    }

    protected FilterLabelBean(Parcel in) {
        this.name = in.readString();
        this.Id = in.readString();
        this.type = in.readInt();
        this.filterList = in.createTypedArrayList(FilterItemBean.CREATOR);
        this.fold = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FilterLabelBean> CREATOR = new Parcelable.Creator<FilterLabelBean>() {
        @Override
        public FilterLabelBean[] newArray(int size) {
            return new FilterLabelBean[size];
        }


        @Override
        public FilterLabelBean createFromParcel(Parcel source) {
            return new FilterLabelBean(source);
        }
    };
}
