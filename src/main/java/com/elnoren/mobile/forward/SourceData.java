/*
 * Carries the forwarded item between Android components as a Parcelable: a numeric source type
 * followed by four optional payload objects, any of which may be null. Callers set the type and
 * the matching payload through the setters. The parcel constructor rebuilds the object field by
 * field, in the order that writeToParcel emits them.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.elnoren.reminder.bean.RemindBean;

/**
 * What is being forwarded: the source type and the item of that type (a chat attachment, a
 * reminder, a user card, a course).
 */
public class SourceData implements Parcelable {

    /**
     * The type code is stored as given, and nothing here checks it against which payload is set.
     */
    private int sourceType;
    private Attachment chatAttachment;
    private RemindBean reminder;
    private UserForwordInfo userForwordInfo;
    private CourseInfoBean courseInfoBean;

    public SourceData() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected SourceData(Parcel in) {
        // Each read takes the next value from the parcel, so reading a field out of turn would
        // hand it another field's bytes. Each payload's class loader lets the parcel find that
        // class while unmarshalling.
        sourceType = in.readInt();
        chatAttachment = in.readParcelable(Attachment.class.getClassLoader());
        reminder = in.readParcelable(RemindBean.class.getClassLoader());
        userForwordInfo = in.readParcelable(UserForwordInfo.class.getClassLoader());
        courseInfoBean = in.readParcelable(CourseInfoBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        // writeParcelable records a null marker for an unset payload, so the matching
        // readParcelable gives null back.
        dest.writeParcelable(chatAttachment, flags);
        dest.writeParcelable(reminder, flags);
        dest.writeParcelable(userForwordInfo, flags);
        dest.writeParcelable(courseInfoBean, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public Attachment getChatAttachment() {
        return chatAttachment;
    }

    public CourseInfoBean getCourseInfoBean() {
        return courseInfoBean;
    }

    public void setChatAttachment(Attachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }

    public void setReminder(RemindBean reminder) {
        this.reminder = reminder;
    }

    public void setUserForwordInfo(UserForwordInfo userForwordInfo) {
        this.userForwordInfo = userForwordInfo;
    }

    public void setCourseInfoBean(CourseInfoBean courseInfoBean) {
        this.courseInfoBean = courseInfoBean;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild SourceData from a parcel. newArray
     * only allocates an array whose slots are null.
     */
    public static final Creator<SourceData> CREATOR = new Creator<SourceData>() {
        @Override
        public SourceData createFromParcel(Parcel in) {
            return new SourceData(in);
        }

        @Override
        public SourceData[] newArray(int size) {
            return new SourceData[size];
        }
    };
}
