/*
 * Extends Topic with six more fields and parcels them after the whole Topic block. writeToParcel
 * calls super first, and the Parcel constructor calls super(in) first. Both sides therefore see
 * Topic's values followed by circleId, circleName, flowerData, shareCount, deleteTopic and
 * content_imgs_size. Its own CREATOR hides Topic's, so a Parcel that records this class rebuilds a
 * Topic4Newest.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;

/**
 * [最新查阅中的话题]实体类
 */
public class Topic4Newest extends Topic {
    private int circleId;// 单位id
    private String circleName; //单位名称
    private FriendFlowerData flowerData;//鲜花数据
    private int shareCount;//转发次数
    private int deleteTopic;// 1、已删除/无权限 0、正常
    /**
     * Kept separately from the inherited image list; nothing in this class keeps it equal to that
     * list's size.
     */
    private int content_imgs_size;

    /**
     * Calls Topic's no-arg constructor; all fields start at null or 0.
     */
    public Topic4Newest() {
        super();
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public FriendFlowerData getFlowerData() {
        return flowerData;
    }

    public void setFlowerData(FriendFlowerData flowerData) {
        this.flowerData = flowerData;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getDeleteTopic() {
        return deleteTopic;
    }

    public void setDeleteTopic(int deleteTopic) {
        this.deleteTopic = deleteTopic;
    }

    public int getContent_imgs_size() {
        return content_imgs_size;
    }

    public void setContent_imgs_size(int content_imgs_size) {
        this.content_imgs_size = content_imgs_size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first. The Parcel constructor reads Topic's values before these, so moving
        // this call would shift every value on one side.
        super.writeToParcel(dest, flags);
        dest.writeInt(circleId);
        dest.writeString(circleName);
        dest.writeParcelable(flowerData,flags);
        dest.writeInt(shareCount);
        dest.writeInt(deleteTopic);
        dest.writeInt(content_imgs_size);
    }

    protected Topic4Newest(Parcel in) {
        // Consumes the entire Topic block before the subclass values below are read, matching the
        // write order.
        super(in);
        circleId = in.readInt();
        circleName = in.readString();
        flowerData= in.readParcelable(UserFlowerData.class.getClassLoader());
        shareCount = in.readInt();
        deleteTopic = in.readInt();
        content_imgs_size = in.readInt();
    }

    /**
     * Hides Topic.CREATOR so that unparceling yields this subclass with its extra fields.
     */
    public static final Creator<Topic4Newest> CREATOR = new Creator<Topic4Newest>() {
        public Topic4Newest createFromParcel(Parcel source) {
            return new Topic4Newest(source);
        }

        public Topic4Newest[] newArray(int size) {
            return new Topic4Newest[size];
        }
    };
}
