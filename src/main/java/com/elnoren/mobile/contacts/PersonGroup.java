/*
 * Holds one follow-list group's int id, name, cnt, norder and two long times with plain accessors,
 * and moves them through a Parcel between screens. The Parcel layout is int, string, int, int,
 * long, long. The constructor and writeToParcel must keep that exact sequence, and the two times
 * must be read with readLong, or inserttime and updatetime come back wrong. No equals is defined,
 * so lookups compare instances by identity.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人分组: a group of the follow list, one row of the PersonGroup table. cnt is the number of
 * persons in the group, norder its place in the list.
 */
public class PersonGroup implements Parcelable {

    private int id;
    private String name;
    private int cnt;
    private int norder;
    private long inserttime;
    private long updatetime;

    public PersonGroup() {
    }

    /**
     * Same order as writeToParcel; the id is an int here, while the other contact models read a
     * string id.
     */
    protected PersonGroup(Parcel in) {
        id = in.readInt();
        name = in.readString();
        cnt = in.readInt();
        norder = in.readInt();
        inserttime = in.readLong();
        updatetime = in.readLong();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getNorder() {
        return norder;
    }

    public void setNorder(int norder) {
        this.norder = norder;
    }

    public long getInserttime() {
        return inserttime;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two times are written last as longs; the constructor reads them in this position.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(cnt);
        dest.writeInt(norder);
        dest.writeLong(inserttime);
        dest.writeLong(updatetime);
    }

    /**
     * Builds instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<PersonGroup> CREATOR = new Parcelable.Creator<PersonGroup>() {
        @Override
        public PersonGroup createFromParcel(Parcel in) {
            return new PersonGroup(in);
        }

        @Override
        public PersonGroup[] newArray(int size) {
            return new PersonGroup[size];
        }
    };
}
