/*
 * Carries a smaller set of topic fields than Topic, with no group, body, attachments or user
 * rights, and parcels them through writeToParcel and the protected Parcel constructor. Both use
 * one fixed order. It is not a subclass of Topic, so neither type can stand in for the other;
 * CREATOR is how the framework rebuilds it.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

//@我中讨论话题的实体
public class Topic4AtMe implements Parcelable {
    private int choice;
    private String content;
    /**
     * Unlike Topic, nothing here replaces a null list before parcelling; the Parcel constructor
     * still always allocates a list.
     */
    private List<TopicImage> content_imgs;
    private long create_time;
    private String createrFacility;//创建人头像右下角的图标
    private int createrId;
    private String createrName;
    private int id;
    private String photo;
    private int praise_count;
    private String title;
    private int top;//是否置顶

    /**
     * Leaves every field at its Java default (null or 0) for the setters to fill.
     */
    public Topic4AtMe() {
    }

    /**
     * Reads in the order writeToParcel writes: choice, content, images, create time, facility,
     * creator id and name, id, photo, praise count, title, top. Any change on one side must be
     * mirrored at the same position on the other. Because it is protected, code outside the
     * package and subclasses gets instances through CREATOR.
     */
    protected Topic4AtMe(Parcel in) {
        choice = in.readInt();
        content = in.readString();
        // Allocated here because readList only appends. The field is therefore a list, never null,
        // after unparceling.
        content_imgs = new ArrayList<>();
        in.readList(content_imgs, TopicImage.class.getClassLoader());
        create_time = in.readLong();
        createrFacility = in.readString();
        createrId = in.readInt();
        createrName = in.readString();
        id = in.readInt();
        photo = in.readString();
        praise_count = in.readInt();
        title = in.readString();
        top = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(choice);
        dest.writeString(content);
        // The list is passed to writeList as it is; this object's field is not modified, unlike in
        // Topic.
        dest.writeList(content_imgs);
        dest.writeLong(create_time);
        dest.writeString(createrFacility);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeInt(id);
        dest.writeString(photo);
        dest.writeInt(praise_count);
        dest.writeString(title);
        dest.writeInt(top);
    }

    /**
     * Framework entry point for rebuilding instances from a Parcel. newArray returns an array of
     * null slots.
     */
    public static final Creator<Topic4AtMe> CREATOR = new Creator<Topic4AtMe>() {
        public Topic4AtMe createFromParcel(Parcel source) {
            return new Topic4AtMe(source);
        }

        public Topic4AtMe[] newArray(int size) {
            return new Topic4AtMe[size];
        }
    };

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public void setContent_imgs(List<TopicImage> content_imgs) {
        this.content_imgs = content_imgs;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
