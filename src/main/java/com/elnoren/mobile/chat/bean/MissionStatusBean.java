/*
 * Holds one page of mission results and moves it between components through Parcels. It carries a
 * message, a page number, a status, three counts and a list of MissionItem entries. The outer
 * writeToParcel writes the scalar fields and then the list as a typed list. The Parcel constructor
 * reads them back in the same order and rebuilds the list with MissionItem.CREATOR. Each
 * MissionItem parcels its own fields and stores its description map through Java serialization
 * inside the Parcel, so write and read order must match in both classes.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class MissionStatusBean implements Parcelable{
    /**
     * Rebuilds beans through the protected Parcel constructor and allocates typed arrays for
     * newArray.
     */
    public static final Creator<MissionStatusBean> CREATOR = new Creator<MissionStatusBean>() {
        @Override
        public MissionStatusBean createFromParcel(Parcel source) {
            return createItem(source);
        }

        @Override
        public MissionStatusBean[] newArray(int size) {
            return createItemArray(size);
        }

        public MissionStatusBean createItem(Parcel parcel) {
            return new MissionStatusBean(parcel);
        }

        public MissionStatusBean[] createItemArray(int size) {
            return new MissionStatusBean[size];
        }
    };
    private String message;
    private int page;
    /**
     * status is declared before the counts but parcelled after finishCount. Only the order used in
     * writeToParcel and the Parcel constructor matters, not the declaration order.
     */
    private int status;
    private int underWayCount;
    private int totalCount;
    private int finishCount;
    private List<MissionItem> data;

    public MissionStatusBean() {
    }

    /**
     * Reads message, page, underWayCount, totalCount, finishCount, status and then the list,
     * matching writeToParcel. createTypedArrayList returns null when a null list was written, so
     * data can be null after unparcelling.
     */
    protected MissionStatusBean(Parcel in) {
        this.message = in.readString();
        this.page = in.readInt();
        this.underWayCount = in.readInt();
        this.totalCount = in.readInt();
        this.finishCount = in.readInt();
        this.status = in.readInt();
        this.data = in.createTypedArrayList(MissionItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeInt(this.page);
        dest.writeInt(this.underWayCount);
        dest.writeInt(this.totalCount);
        dest.writeInt(this.finishCount);
        dest.writeInt(this.status);
        // writeTypedList writes a length and then calls each element's writeToParcel. A null list
        // is written as a null marker, not as an empty list.
        dest.writeTypedList(this.data);
    }

    /**
     * One mission entry with numeric fields, string fields and a description map. Its only
     * constructor is the protected Parcel one, so code outside this package and its subclasses
     * gets instances through CREATOR.
     */
    public static class MissionItem implements Parcelable {
        public static final Parcelable.Creator<MissionItem> CREATOR = new Parcelable.Creator<MissionItem>() {
            @Override
            public MissionItem createFromParcel(Parcel source) {
                return createItem(source);
            }

            @Override
            public MissionItem[] newArray(int size) {
                return createItemArray(size);
            }

            public MissionItem createItem(Parcel parcel) {
                return new MissionItem(parcel);
            }

            public MissionItem[] createItemArray(int size) {
                return new MissionItem[size];
            }
        };
        private int attendNum;
        private String picUrl;
        private int activeType;
        private int status;
        private String nameOne;
        private String url;
        private int id;
        private long startTime;
        private int groupId;
        private int releaseNum;
        private int isLook;
        private String nameThree;
        private String nameTwo;
        private String extraInfo;
        /**
         * Declared as a raw HashMap and parcelled with writeSerializable, so every key and value
         * must be Serializable or writing the Parcel fails.
         */
        private HashMap description; //详情数据

        /**
         * Reads the fourteen plain fields in writeToParcel's order and then the serialized map. A
         * map written as null reads back as null.
         */
        protected MissionItem(Parcel in) {
            this.attendNum = in.readInt();
            this.picUrl = in.readString();
            this.activeType = in.readInt();
            this.status = in.readInt();
            this.nameOne = in.readString();
            this.url = in.readString();
            this.id = in.readInt();
            this.startTime = in.readLong();
            this.groupId = in.readInt();
            this.releaseNum = in.readInt();
            this.isLook = in.readInt();
            this.nameThree = in.readString();
            this.nameTwo = in.readString();
            this.extraInfo = in.readString();
            // readSerializable returns a Serializable, so the cast throws ClassCastException if
            // the Parcel held something other than a HashMap at this position.
            this.description =(HashMap) in.readSerializable();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.attendNum);
            dest.writeString(this.picUrl);
            dest.writeInt(this.activeType);
            dest.writeInt(this.status);
            dest.writeString(this.nameOne);
            dest.writeString(this.url);
            dest.writeInt(this.id);
            dest.writeLong(this.startTime);
            dest.writeInt(this.groupId);
            dest.writeInt(this.releaseNum);
            dest.writeInt(this.isLook);
            dest.writeString(this.nameThree);
            dest.writeString(this.nameTwo);
            dest.writeString(this.extraInfo);
            // The map is written as serialized bytes, so the rebuilt item gets a new map
            // deserialized from them, not this instance.
            dest.writeSerializable(description);
        }


        /**
         * Returns the stored map itself, so changes a caller makes to it show up in this item.
         */
        public HashMap getDescription() {
            return description;
        }


        public void setDescription(HashMap description) {
            this.description = description;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

        public int getAttendNum() {
            return attendNum;
        }

        public void setAttendNum(int attendNum) {
            this.attendNum = attendNum;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public int getActiveType() {
            return activeType;
        }

        public void setActiveType(int activeType) {
            this.activeType = activeType;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getNameOne() {
            return nameOne;
        }

        public void setNameOne(String nameOne) {
            this.nameOne = nameOne;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public int getReleaseNum() {
            return releaseNum;
        }

        public void setReleaseNum(int releaseNum) {
            this.releaseNum = releaseNum;
        }

        public int getIsLook() {
            return isLook;
        }

        public void setIsLook(int isLook) {
            this.isLook = isLook;
        }

        public String getNameThree() {
            return nameThree;
        }

        public void setNameThree(String nameThree) {
            this.nameThree = nameThree;
        }

        public String getNameTwo() {
            return nameTwo;
        }

        public void setNameTwo(String nameTwo) {
            this.nameTwo = nameTwo;
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getUnderWayCount() {
        return underWayCount;
    }

    public void setUnderWayCount(int underWayCount) {
        this.underWayCount = underWayCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the stored list, which is null until setData runs or a null list is unparcelled.
     */
    public List<MissionItem> getData() {
        return data;
    }

    public void setData(List<MissionItem> data) {
        this.data = data;
    }
}
