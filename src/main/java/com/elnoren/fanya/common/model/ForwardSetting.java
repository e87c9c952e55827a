/*
 * Carries a settings record tied to a chapter id and a nested CourseList, and passes it between
 * Android components as a Parcelable. The Parcel constructor reads values in exactly the order
 * writeToParcel writes them: bbsid, chatid, id, isretire, isstart, isthirdaq, state, chapterid,
 * then course. Any new field must go into both methods at the same position, or every later value
 * is misread. CREATOR is what Android calls to rebuild instances and arrays.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardSetting implements Parcelable {
    private String bbsid;
    private String chatid;
    private String id;
    /**
     * isretire, isthirdaq and state start at 0 only for objects made with the no-argument
     * constructor; the Parcel constructor overwrites them with the written values.
     */
    private int isretire=0;
    private boolean isstart;
    private int isthirdaq=0;
    private int state=0;
    private String chapterid;
    private CourseList course;

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsretire() {
        return isretire;
    }

    public void setIsretire(int isretire) {
        this.isretire = isretire;
    }

    public boolean isstart() {
        return isstart;
    }

    public void setIsstart(boolean isstart) {
        this.isstart = isstart;
    }

    public int getIsthirdaq() {
        return isthirdaq;
    }

    public void setIsthirdaq(int isthirdaq) {
        this.isthirdaq = isthirdaq;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getChapterid() {
        return chapterid;
    }

    public void setChapterid(String chapterid) {
        this.chapterid = chapterid;
    }

    public CourseList getCourse() {
        return course;
    }

    public void setCourse(CourseList course) {
        this.course = course;
    }

    public ForwardSetting() {
    }


    protected ForwardSetting(Parcel in) {
        bbsid = in.readString();
        chatid = in.readString();
        id = in.readString();
        isretire = in.readInt();
        // The boolean travels as one byte: writeToParcel stores 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        isstart = in.readByte() != 0;
        isthirdaq = in.readInt();
        state = in.readInt();
        chapterid = in.readString();
        // course is rebuilt through its own CREATOR, found via CourseList's class loader; a course
        // written as null reads back as null.
        course = in.readParcelable(CourseList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bbsid);
        dest.writeString(chatid);
        dest.writeString(id);
        dest.writeInt(isretire);
        dest.writeByte((byte) (isstart ? 1 : 0));
        dest.writeInt(isthirdaq);
        dest.writeInt(state);
        dest.writeString(chapterid);
        dest.writeParcelable(course, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls createFromParcel when unmarshalling and newArray when it needs a typed array
     * of the given size, whose slots start null.
     */
    public static final Creator<ForwardSetting> CREATOR = new Creator<ForwardSetting>() {

        @Override
        public ForwardSetting createFromParcel(Parcel source) {
            return new ForwardSetting(source);
        }

        @Override
        public ForwardSetting[] newArray(int size) {
            return new ForwardSetting[size];
        }
    };
}
