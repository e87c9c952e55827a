/*
 * Carries two int settings, one for SMS reminders and one for email reminders, and moves them
 * through Android Parcels in that order. It has no public constructor, so code outside its package
 * and subclasses gets an instance only through CREATOR, from a Parcel.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 判断通知是否可以短信邮件提醒
 *
 */
public class NoticeSendAuthInfo implements Parcelable {


    /**
     * These fields are package-private rather than private, so code in this package can read and
     * set them directly as well as through the accessors.
     */
    int showSmsRemindSet;

    int showEmailRemindSet;

    public int getShowSmsRemindSet() {
        return showSmsRemindSet;
    }

    public void setShowSmsRemindSet(int showSmsRemindSet) {
        this.showSmsRemindSet = showSmsRemindSet;
    }

    public int getShowEmailRemindSet() {
        return showEmailRemindSet;
    }

    public void setShowEmailRemindSet(int showEmailRemindSet) {
        this.showEmailRemindSet = showEmailRemindSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected NoticeSendAuthInfo(Parcel in) {
        showSmsRemindSet = in.readInt();
        showEmailRemindSet = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(showSmsRemindSet);
        dest.writeInt(showEmailRemindSet);
    }

    public static final Creator<NoticeSendAuthInfo> CREATOR = new Creator<NoticeSendAuthInfo>() {
        @Override
        public NoticeSendAuthInfo createFromParcel(Parcel in) {
            return new NoticeSendAuthInfo(in);
        }

        @Override
        public NoticeSendAuthInfo[] newArray(int size) {
            return new NoticeSendAuthInfo[size];
        }
    };
}
