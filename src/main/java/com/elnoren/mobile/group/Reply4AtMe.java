/*
 * Holds a reply's text, creation time, author id, name and photo, device string, id and attached
 * images, and passes them between components as a Parcelable. CREATOR reaches the Parcel
 * constructor, which reads the fields in the order writeToParcel writes them. The getters and
 * setters store values without checks.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Reply4AtMe implements Parcelable {
    private String content;
    private long create_time;
    private String createrFacility;
    private int creater_id;
    private String creater_name;
    private int id;
    private List<TopicImage> img_data;
    private String photo;


    public Reply4AtMe() {
    }

    /**
     * Because this constructor is protected, code outside the package and subclasses reaches it
     * only through CREATOR. Each read must match the write at the same position in writeToParcel.
     */
    protected Reply4AtMe(Parcel in) {
        content = in.readString();
        create_time = in.readLong();
        createrFacility = in.readString();
        creater_id = in.readInt();
        creater_name = in.readString();
        id = in.readInt();
        // Creating the list before readList ensures img_data is non-null after unparceling.
        // readList needs TopicImage's class loader to recreate each element.
        img_data = new ArrayList<TopicImage>();
        in.readList(img_data, TopicImage.class.getClassLoader());
        photo = in.readString();
    }

    public static final Creator<Reply4AtMe> CREATOR = new Creator<Reply4AtMe>() {
        @Override
        public Reply4AtMe createFromParcel(Parcel in) {
            return new Reply4AtMe(in);
        }

        @Override
        public Reply4AtMe[] newArray(int size) {
            return new Reply4AtMe[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeLong(create_time);
        dest.writeString(createrFacility);
        dest.writeInt(creater_id);
        dest.writeString(creater_name);
        dest.writeInt(id);
        // writeList writes the images as a generic list of values, so each element must be a type
        // that Parcel.writeValue supports, such as a Parcelable.
        dest.writeList(img_data);
        dest.writeString(photo);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public int getCreater_id() {
        return creater_id;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }


}
