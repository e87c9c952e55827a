/*
 * Holds one lesson activity record and moves it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor use the same sequence, which matches the field
 * declaration order: fifteen values ending with the isbegins byte, pptnum and the nested
 * ActiveTopic. The two methods must stay in step; a value read out of order shifts every later
 * one. CREATOR is the entry point Android uses to rebuild instances.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonActive implements Parcelable {
    private int id;
    private String active_type;
    private String other_id;
    private String viewPicPath;
    private int ppt_plan_id;
    private String name;
    private String chartid;
    private int active_sort;
    private String jurl;
    private String createUid;
    private String createxxuid;
    private int currentstatus;
    private boolean isbegins;
    private int pptnum;
    /**
     * otherinfo is the only nested object; it is parceled through ActiveTopic's own CREATOR rather
     * than field by field.
     */
    private ActiveTopic otherinfo;

    public int getPptnum() {
        return pptnum;
    }

    public void setPptnum(int pptnum) {
        this.pptnum = pptnum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getActive_type() {
        return active_type;
    }

    public void setActive_type(String active_type) {
        this.active_type = active_type;
    }

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }

    public String getViewPicPath() {
        return viewPicPath;
    }

    public void setViewPicPath(String viewPicPath) {
        this.viewPicPath = viewPicPath;
    }

    public int getPpt_plan_id() {
        return ppt_plan_id;
    }

    public void setPpt_plan_id(int ppt_plan_id) {
        this.ppt_plan_id = ppt_plan_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChartid() {
        return chartid;
    }

    public void setChartid(String chartid) {
        this.chartid = chartid;
    }

    public int getActive_sort() {
        return active_sort;
    }

    public void setActive_sort(int active_sort) {
        this.active_sort = active_sort;
    }

    public String getJurl() {
        return jurl;
    }

    public void setJurl(String jurl) {
        this.jurl = jurl;
    }

    public String getCreateUid() {
        return createUid;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public String getCreatexxuid() {
        return createxxuid;
    }

    public void setCreatexxuid(String createxxuid) {
        this.createxxuid = createxxuid;
    }

    public int getCurrentstatus() {
        return currentstatus;
    }

    public void setCurrentstatus(int currentstatus) {
        this.currentstatus = currentstatus;
    }

    public boolean isbegins() {
        return isbegins;
    }

    public void setIsbegins(boolean isbegins) {
        this.isbegins = isbegins;
    }

    public ActiveTopic getOtherinfo() {
        return otherinfo;
    }

    public void setOtherinfo(ActiveTopic otherinfo) {
        this.otherinfo = otherinfo;
    }

    public LessonActive() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings may be null: writeString records the null and readString returns it, so no null
     * checks are needed here. flags is passed on unchanged to the nested otherinfo write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.active_type);
        dest.writeString(this.other_id);
        dest.writeString(this.viewPicPath);
        dest.writeInt(this.ppt_plan_id);
        dest.writeString(this.name);
        dest.writeString(this.chartid);
        dest.writeInt(this.active_sort);
        dest.writeString(this.jurl);
        dest.writeString(this.createUid);
        dest.writeString(this.createxxuid);
        dest.writeInt(this.currentstatus);
        // isbegins is written as byte 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.isbegins ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pptnum);
        dest.writeParcelable(this.otherinfo, flags);
    }

    /**
     * Reads back in the write order; for example the fourth read is the viewPicPath string and the
     * fifth, an int, is ppt_plan_id, so swapping these calls would misassign both.
     */
    protected LessonActive(Parcel in) {
        this.id = in.readInt();
        this.active_type = in.readString();
        this.other_id = in.readString();
        this.viewPicPath = in.readString();
        this.ppt_plan_id = in.readInt();
        this.name = in.readString();
        this.chartid = in.readString();
        this.active_sort = in.readInt();
        this.jurl = in.readString();
        this.createUid = in.readString();
        this.createxxuid = in.readString();
        this.currentstatus = in.readInt();
        this.isbegins = in.readByte() != 0;
        this.pptnum = in.readInt();
        // The ActiveTopic class loader lets readParcelable find the nested type's CREATOR; an
        // otherinfo written as null reads back as null.
        this.otherinfo = in.readParcelable(ActiveTopic.class.getClassLoader());
    }

    /**
     * Used by Android to unmarshal LessonActive objects; newArray returns an array of the given
     * size with every slot null.
     */
    public static final Creator<LessonActive> CREATOR = new Creator<LessonActive>() {
        @Override
        public LessonActive createFromParcel(Parcel source) {
            return new LessonActive(source);
        }

        @Override
        public LessonActive[] newArray(int size) {
            return new LessonActive[size];
        }
    };
}
