/*
 * Plain data holder for one reminder that Android can pass between screens as a Parcelable, for
 * example in an Intent extra. Fields are public and also exposed through getters and setters, so
 * callers in the dialogs read and change them directly. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RemindBean implements Parcelable {

    public int id;
    public int isRead;
    /**
     * The three times are boxed Longs so they can be null. The dialogs unbox remindTime and
     * happenTime with arithmetic, so both must be set before those dialogs run.
     */
    public Long creatTime;
    public Long happenTime;
    /**
     * The dialogs treat a value above zero as a repeat interval added to happenTime, and zero or
     * less as a one-off reminder.
     */
    public Long remindTime;
    public String remindContent;
    public String noteJsonString;
    public int needNoti;
    public List<AttImage> localImgs;

    public RemindBean() {

    }

    /**
     * noteJsonString, needNoti and localImgs are left at their defaults of null, 0 and null.
     */
    public RemindBean(int id, Long creatTime, Long happenTime, Long remindTime,
                      String remindContent, int isRead) {
        this.id = id;
        this.isRead = isRead;
        this.creatTime = creatTime;
        this.happenTime = happenTime;
        this.remindTime = remindTime;
        this.remindContent = remindContent;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(Long creatTime) {
        this.creatTime = creatTime;
    }

    public Long getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(Long happenTime) {
        this.happenTime = happenTime;
    }

    public Long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(Long remindTime) {
        this.remindTime = remindTime;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public String getNoteJsonString() {
        return noteJsonString;
    }

    public void setNoteJsonString(String noteJsonString) {
        this.noteJsonString = noteJsonString;
    }

    public int getNeedNoti() {
        return needNoti;
    }

    public void setNeedNoti(int needNoti) {
        this.needNoti = needNoti;
    }

    public List<AttImage> getLocalImgs() {
        return localImgs;
    }

    public void setLocalImgs(List<AttImage> localImgs) {
        this.localImgs = localImgs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null Long distinct from a number, which writeLong could not do.
        dest.writeInt(this.id);
        dest.writeValue(this.creatTime);
        dest.writeValue(this.happenTime);
        dest.writeValue(this.remindTime);
        dest.writeString(this.remindContent);
        dest.writeInt(this.isRead);
        dest.writeString(this.noteJsonString);
        dest.writeInt(this.needNoti);
        // A null list is written as a marker that createTypedArrayList turns back into null, so
        // the list does not need to be set before parcelling.
        dest.writeTypedList(this.localImgs);
    }

    /**
     * Reads must follow the write order above field by field: id, three times, content, isRead,
     * note, needNoti, images. Swapping two reads silently corrupts the values.
     */
    protected RemindBean(Parcel in) {
        this.id = in.readInt();
        this.creatTime = (Long) in.readValue(Long.class.getClassLoader());
        this.happenTime = (Long) in.readValue(Long.class.getClassLoader());
        this.remindTime = (Long) in.readValue(Long.class.getClassLoader());
        this.remindContent = in.readString();
        this.isRead = in.readInt();
        this.noteJsonString = in.readString();
        this.needNoti = in.readInt();
        this.localImgs = in.createTypedArrayList(AttImage.CREATOR);
    }

    /**
     * Android locates this static field by its exact name to rebuild objects from a parcel.
     */
    public static final Creator<RemindBean> CREATOR = new Creator<RemindBean>() {
        @Override
        public RemindBean createFromParcel(Parcel source) {
            return new RemindBean(source);
        }

        @Override
        public RemindBean[] newArray(int size) {
            return new RemindBean[size];
        }
    };
}
