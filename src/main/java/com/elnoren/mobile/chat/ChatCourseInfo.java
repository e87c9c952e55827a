/*
 * Extends the attached course record with a chat id, a teacher flag and a class score, and appends
 * those three after the base fields when parcelled.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ChatCourseInfo extends AttCourseInfo {
    @Expose
    private String chatid;//课程聊天id
    @Expose
    private boolean isTeacher = false;
    @Expose
    private int classscore;

    public ChatCourseInfo() {
    }


    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public int getClassscore() {
        return classscore;
    }

    public void setClassscore(int classscore) {
        this.classscore = classscore;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must be written first because the Parcel constructor calls super(in)
        // before reading these three.
        super.writeToParcel(dest, flags);
        dest.writeString(this.chatid);
        // The boolean is written as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isTeacher ? (byte) 1 : (byte) 0);
        dest.writeInt(this.classscore);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ChatCourseInfo(Parcel in) {
        super(in);
        this.chatid = in.readString();
        this.isTeacher = in.readByte() != 0;
        this.classscore = in.readInt();
    }

    /**
     * A separate CREATOR so that a parcel written from this class is rebuilt with the subclass
     * fields, not as a plain AttCourseInfo.
     */
    public static final Parcelable.Creator<ChatCourseInfo> CREATOR = new Parcelable.Creator<ChatCourseInfo>() {
        @Override
        public ChatCourseInfo createFromParcel(Parcel source) {
            return new ChatCourseInfo(source);
        }

        @Override
        public ChatCourseInfo[] newArray(int size) {
            return new ChatCourseInfo[size];
        }
    };
}
