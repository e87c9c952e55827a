/*
 * Holds a cached block of content keyed by a dynamic type, a group id, a page number and a puids
 * string, and moves it across a Parcel. The fields are written and read in one fixed order
 * (dynamicType, groupId, page, puids, cacheContent), so both methods must change together.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicCache implements Parcelable {
    private int dynamicType;

    private String groupId;

    private int page;

    private String puids;

    private String cacheContent;

    public int getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getPuids() {
        return puids;
    }

    public void setPuids(String puids) {
        this.puids = puids;
    }

    public String getCacheContent() {
        return cacheContent;
    }

    public void setCacheContent(String cacheContent) {
        this.cacheContent = cacheContent;
    }

    public DynamicCache(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings are interleaved, so swapping two writes without swapping the matching
        // reads shifts every later field onto the wrong value.
        dest.writeInt(this.dynamicType);
        dest.writeString(this.groupId);
        dest.writeInt(this.page);
        dest.writeString(this.puids);
        dest.writeString(this.cacheContent);
    }

    protected DynamicCache(Parcel in) {
        this.dynamicType = in.readInt();
        // readString returns null for a field that was null when written, so a null groupId, puids
        // or cacheContent survives the round trip.
        this.groupId = in.readString();
        this.page = in.readInt();
        this.puids = in.readString();
        this.cacheContent = in.readString();
    }

    public static final Parcelable.Creator<DynamicCache> CREATOR = new Parcelable.Creator<DynamicCache>() {
        @Override
        public DynamicCache createFromParcel(Parcel source) {
            return new DynamicCache(source);
        }

        @Override
        public DynamicCache[] newArray(int size) {
            return new DynamicCache[size];
        }
    };
}
