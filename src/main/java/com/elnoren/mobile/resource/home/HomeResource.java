/*
 * Parcelable record of a home resource entry: user and category ids, a key, the raw resource JSON
 * and fields for time, top flag, order and record count. The Resource object is parsed from
 * resourceJson only when first asked for, and is then cached. The parcel holds only the JSON, so a
 * copy rebuilt from a parcel parses it again on demand.
 */
package com.elnoren.mobile.resource.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;
import com.gartetor.common.GsonHelper;

public class HomeResource implements Parcelable {
    private String userId;
    private String cataid;
    private String key;
    private String resourceJson;
    private long updateTime;
    private int topSign;
    private int orderNumber;
    private int recordCount;

    /**
     * Transient, so Gson skips it; it is also left out of the parcel, and getResource fills it
     * again when needed.
     */
    private transient Resource resource;

    public HomeResource() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: four strings, one long,
     * then three ints.
     */
    protected HomeResource(Parcel in) {
        userId = in.readString();
        cataid = in.readString();
        key = in.readString();
        resourceJson = in.readString();
        updateTime = in.readLong();
        topSign = in.readInt();
        orderNumber = in.readInt();
        recordCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(cataid);
        dest.writeString(key);
        dest.writeString(resourceJson);
        dest.writeLong(updateTime);
        dest.writeInt(topSign);
        dest.writeInt(orderNumber);
        dest.writeInt(recordCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HomeResource> CREATOR = new Creator<HomeResource>() {

        @Override
        public HomeResource createFromParcel(Parcel source) {
            return new HomeResource(source);
        }

        @Override
        public HomeResource[] newArray(int size) {
            return new HomeResource[size];
        }

    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    public void setResourceJson(String json) {
        // Clearing the cache first makes the next getResource parse the new JSON instead of
        // returning the old object.
        this.resource = null;
        this.resourceJson = json;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getTopSign() {
        return topSign;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public Resource getResource() {
        // Parsing happens whenever the cache is still null, so a parse that yields null is tried
        // again on the next call.
        if (resource == null) {
            resource = GsonHelper.getInstance()
                    .fromJson(resourceJson, Resource.class);
        }
        return resource;
    }
}
