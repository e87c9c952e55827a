/*
 * Wraps one feed item that holds either a topic or a note, chosen by type, along with its group
 * and subject data and its recommendation flags, and passes it between components as a Parcel.
 * getCreateId and getImageCount read from whichever of topic or note the type selects, falling
 * back to an empty id or a zero count. Parceling writes the four nested objects first and then the
 * four ints, and the Parcel constructor reads them back in that order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteInfo;

public class DynamicDataInfo implements Parcelable{

    private NoteInfo note;
    private Topic4Newest topic;
    private Group4Newest circle;
    private int type;        //1:topic 2:note
    private int isRecom;
    private int recommend;
    private int isActivity;

    private DynamicSubject data;

    public DynamicDataInfo() {
    }

    public NoteInfo getNote() {
        return note;
    }

    public void setNote(NoteInfo note) {
        this.note = note;
    }

    public Topic4Newest getTopic() {
        return topic;
    }

    public void setTopic(Topic4Newest topic) {
        this.topic = topic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRecom() {
        return isRecom;
    }

    public void setIsRecom(int isRecom) {
        this.isRecom = isRecom;
    }

    public Group4Newest getCircle() {
        return circle;
    }

    public void setCircle(Group4Newest circle) {
        this.circle = circle;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public DynamicSubject getData() {
        return data;
    }

    public void setData(DynamicSubject data) {
        this.data = data;
    }

    public int getIsActivity() {
        return isActivity;
    }

    public void setIsActivity(int isActivity) {
        this.isActivity = isActivity;
    }

    /**
     * Returns the creator id of the selected item as a string. With type 1 and a topic whose
     * creator id is 42, 42 + "" yields "42". With type 2, the note's value is returned as is. Any
     * other type, or a null object for the chosen type, gives the empty string.
     */
    public String getCreateId() {
        String uid = "";
        if (type == 1 && topic != null) {
            uid = topic.getCreaterId() + "";
        } else if (type == 2 && note != null) {
            uid = note.getCreaterId();
        }
        return uid;
    }

    /**
     * Counts the images of the selected item. Type 1 with three content images gives 3, while a
     * topic whose image list is null gives 0. Type 2 defers to the note's own count. Any other
     * type, or a null object, gives 0.
     */
    public int getImageCount() {
        int imageCount = 0;
        if (type == 1 && topic != null) {
            if (topic.getContent_imgs() != null) {
                imageCount = topic.getContent_imgs().size();
            }
        } else if (type == 2 && note != null) {
            imageCount = note.getImageCount();
        }
        return imageCount;
    }

    public static final Creator<DynamicDataInfo> CREATOR = new Creator<DynamicDataInfo>() {
        @Override
        public DynamicDataInfo createFromParcel(Parcel in) {
            return new DynamicDataInfo(in);
        }

        @Override
        public DynamicDataInfo[] newArray(int size) {
            return new DynamicDataInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order differs from declaration order: data is written right after circle and
     * before the ints. The Parcel constructor must read it at the same point.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(note, flags);
        dest.writeParcelable(topic, flags);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(data, flags);
        dest.writeInt(type);
        dest.writeInt(isRecom);
        dest.writeInt(recommend);
        dest.writeInt(isActivity);
    }

    protected DynamicDataInfo(Parcel in) {
        note = in.readParcelable(NoteInfo.class.getClassLoader());
        topic = in.readParcelable(Topic4Newest.class.getClassLoader());
        circle = in.readParcelable(Group.class.getClassLoader());
        data = in.readParcelable(DynamicSubject.class.getClassLoader());
        type = in.readInt();
        isRecom = in.readInt();
        recommend = in.readInt();
        isActivity = in.readInt();
    }
}
