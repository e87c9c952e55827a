/*
 * Carries one reminder's data (its times, text, numeric id and an attached RemindBean) between
 * Android components by flattening it into a Parcel and rebuilding it from one. writeToParcel and
 * the Parcel constructor must handle the six fields in the same order, because a Parcel stores
 * values by position and holds no field names.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.reminder.bean.RemindBean;

public class AttRemind implements Parcelable {

    private RemindBean remindBean;
    private long happenTime;
    private String remindContent;
    private int remindId;
    private long creatTime;
    private long remindTime;


    public AttRemind(){

    }

    public long getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public int getRemindId() {
        return remindId;
    }

    public RemindBean getRemindBean() {
        return remindBean;
    }

    public void setRemindBean(RemindBean remindBean) {
        this.remindBean = remindBean;
    }

    public void setRemindId(int remindId) { this.remindId = remindId;}


    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }


    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order happenTime, remindContent, remindId, remindBean, creatTime, remindTime.
     * A field added here must be added at the same position in the Parcel constructor, or every
     * later read takes the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.happenTime);
        dest.writeString(this.remindContent);
        dest.writeInt(this.remindId);
        dest.writeParcelable(this.remindBean, flags);
        dest.writeLong(this.creatTime);
        dest.writeLong(this.remindTime);
    }

    protected AttRemind(Parcel in) {
        this.happenTime = in.readLong();
        this.remindContent = in.readString();
        this.remindId = in.readInt();
        // The RemindBean class loader is passed so the nested Parcelable's class can be resolved.
        // A null remindBean is written as null and comes back as null.
        this.remindBean = in.readParcelable(RemindBean.class.getClassLoader());
        this.creatTime = in.readLong();
        this.remindTime = in.readLong();
    }

    public static final Parcelable.Creator<AttRemind> CREATOR = new Parcelable.Creator<AttRemind>() {
        @Override
        public AttRemind createFromParcel(Parcel source) {
            return new AttRemind(source);
        }

        @Override
        public AttRemind[] newArray(int size) {
            return new AttRemind[size];
        }
    };
}
