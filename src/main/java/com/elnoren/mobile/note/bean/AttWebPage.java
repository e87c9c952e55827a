/*
 * Carries a web link attachment's title, text summary and logo through a Parcel, read back only
 * through getters.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Web link attachment ("att_web"): the page's title, a summary of its text and its logo image.
 */
public class AttWebPage implements Parcelable {

    private String title;
    private String content;
    private String logo;

    public AttWebPage() {
    }

    /**
     * Reads the three strings in the order writeToParcel writes them: title, content, logo.
     */
    protected AttWebPage(Parcel in) {
        title = in.readString();
        content = in.readString();
        logo = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLogo() {
        return logo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(logo);
    }

    /**
     * Android needs this public static CREATOR field to rebuild AttWebPage objects from a Parcel.
     */
    public static final Creator<AttWebPage> CREATOR = new Creator<AttWebPage>() {
        public AttWebPage createFromParcel(Parcel in) {
            return new AttWebPage(in);
        }

        public AttWebPage[] newArray(int size) {
            return new AttWebPage[size];
        }
    };
}
