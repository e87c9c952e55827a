/*
 * Holds two int flags and two long times for the SMS and email reminders of a notice, with getters
 * and setters, and passes them through Android Parcels. writeToParcel and the Parcel constructor
 * must keep the same field order, two ints then two longs, because a Parcel is read back by
 * position and not by name.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知的短信、邮件提醒信息
 *
 */
public class NoticeRemindInfo implements Parcelable {

    private int send_msg_sms;
    private int send_msg_email;
    private long send_msg_time;
    private long send_email_time;

    /**
     * Leaves every field at zero until its setter runs.
     */
    public NoticeRemindInfo() {
    }

    public int getSend_msg_sms() {
        return send_msg_sms;
    }

    public void setSend_msg_sms(int send_msg_sms) {
        this.send_msg_sms = send_msg_sms;
    }

    public int getSend_msg_email() {
        return send_msg_email;
    }

    public void setSend_msg_email(int send_msg_email) {
        this.send_msg_email = send_msg_email;
    }

    public long getSend_msg_time() {
        return send_msg_time;
    }

    public void setSend_msg_time(long send_msg_time) {
        this.send_msg_time = send_msg_time;
    }

    public long getSend_email_time() {
        return send_email_time;
    }

    public void setSend_email_time(long send_email_time) {
        this.send_email_time = send_email_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads send_msg_sms, send_msg_email, send_msg_time and send_email_time in exactly the order
     * writeToParcel writes them; swapping an int and a long here would misread every value that
     * follows.
     */
    protected NoticeRemindInfo(Parcel in) {
        send_msg_sms = in.readInt();
        send_msg_email = in.readInt();
        send_msg_time = in.readLong();
        send_email_time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(send_msg_sms);
        dest.writeInt(send_msg_email);
        dest.writeLong(send_msg_time);
        dest.writeLong(send_email_time);
    }

    public static final Creator<NoticeRemindInfo> CREATOR = new Creator<NoticeRemindInfo>() {
        @Override
        public NoticeRemindInfo createFromParcel(Parcel in) {
            return new NoticeRemindInfo(in);
        }

        @Override
        public NoticeRemindInfo[] newArray(int size) {
            return new NoticeRemindInfo[size];
        }
    };
}
