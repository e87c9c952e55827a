/*
 * Holds the group topic of a reminder attachment and its nested group. Both are Parcelable so they
 * can travel in intents or bundles. Each parcel constructor mirrors its writeToParcel field by
 * field. Here the id travels last, after the text fields, and the group is written as a nested
 * parcelable.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Group topic payload of a reminder attachment (the "att_topic" object): title, text, image
 * addresses and the group it was posted in ("att_group").
 */
public class AttTopic implements Parcelable {

    private int id;
    private String title;
    private String content;
    private List<String> images;
    private AttGroup att_group;

    public AttTopic() {
    }

    /**
     * Must keep the order of writeToParcel: title, content, images, group, then id.
     */
    protected AttTopic(Parcel in) {
        title = in.readString();
        content = in.readString();
        images = in.createStringArrayList();
        // The class loader lets the nested AttGroup's CREATOR be found. A null group written by
        // writeParcelable reads back as null.
        att_group = in.readParcelable(AttGroup.class.getClassLoader());
        // The id was written after the group, so it has to be read last here as well.
        id = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImages() {
        return images;
    }

    public AttGroup getAtt_group() {
        return att_group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeStringList(images);
        // Passes the flags through so the nested group is written under the same rules as its
        // owner.
        dest.writeParcelable(att_group, flags);
        dest.writeInt(id);
    }

    public static final Creator<AttTopic> CREATOR = new Creator<AttTopic>() {
        public AttTopic createFromParcel(Parcel in) {
            return new AttTopic(in);
        }

        public AttTopic[] newArray(int size) {
            return new AttTopic[size];
        }
    };

    /**
     * The group a topic belongs to; the screens show its name ("来自-name-小组").
     */
    public static class AttGroup implements Parcelable {

        private int id;
        private String name;

        public AttGroup() {
        }

        /**
         * Reads the name before the id, matching the order at writeToParcel below. Swapping one
         * side without the other would misread both fields.
         */
        protected AttGroup(Parcel in) {
            name = in.readString();
            id = in.readInt();
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(id);
        }

        /**
         * Unmarshals the nested group for readParcelable in AttTopic's parcel constructor.
         */
        public static final Creator<AttGroup> CREATOR = new Creator<AttGroup>() {
            public AttGroup createFromParcel(Parcel in) {
                return new AttGroup(in);
            }

            public AttGroup[] newArray(int size) {
                return new AttGroup[size];
            }
        };
    }
}
