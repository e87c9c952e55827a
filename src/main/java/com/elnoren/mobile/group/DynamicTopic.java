/*
 * Holds one recommended topic: its ids, title, body text, image addresses and owning group.
 * DynamicRecommendTypeAdapter parses it from a type 1 item, and it passes between components as a
 * Parcelable.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable model of a recommended group topic; fields are written and read in the same order.
 */
public class DynamicTopic implements Parcelable {

    private int id;// Number 话题ID id
    private String uuid;// String 话题uuid uuid
    private String title;// String 话题标题 title
    private String content;// String 话题内容 content
    /**
     * Written with writeStringList and read with createStringArrayList, so a parcelled list comes
     * back as an ArrayList, and a null list comes back as null.
     */
    private List<String> imgs;// JsonArray 图集 imgs
    /**
     * Numeric here, while SourceCircle keeps a group id as text.
     */
    private int circleId;// Number 小组ID circleId
    private String circleName;// String 小组名称 circleName

    public static final Creator<DynamicTopic> CREATOR = new Creator<DynamicTopic>() {
        @Override
        public DynamicTopic createFromParcel(Parcel in) {
            return new DynamicTopic(in);
        }

        @Override
        public DynamicTopic[] newArray(int size) {
            return new DynamicTopic[size];
        }
    };

    public DynamicTopic() {
        super();
    }

    /**
     * The order is int, three strings, list, int, string. writeToParcel must emit the same
     * sequence, or the list read would consume string or int data.
     */
    protected DynamicTopic(Parcel in) {
        this.id = in.readInt();
        this.uuid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.imgs = in.createStringArrayList();
        this.circleId = in.readInt();
        this.circleName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeStringList(imgs);
        dest.writeInt(circleId);
        dest.writeString(circleName);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImgs() {
        return imgs;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getImgs.
     */
    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }
}
