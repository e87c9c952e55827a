/*
 * Holds an announcement's id and URL as two strings that can be passed as a Parcelable, written
 * and read in the same order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupAnnouncement implements Parcelable{
    private String announcementId;
    private String announcementUrl;

    /**
     * The only constructor; with no public no-argument one, code outside this package and its
     * subclasses obtains instances through CREATOR.
     */
    protected GroupAnnouncement(Parcel in) {
        this.announcementId = in.readString();
        this.announcementUrl = in.readString();
    }

    /**
     * Writes the id then the URL; the constructor above reads them back in that order, so both
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.announcementId);
        dest.writeString(this.announcementUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupAnnouncement> CREATOR = new Creator<GroupAnnouncement>() {
        @Override
        public GroupAnnouncement createFromParcel(Parcel source) {
            return new GroupAnnouncement(source);
        }

        @Override
        public GroupAnnouncement[] newArray(int size) {
            return new GroupAnnouncement[size];
        }
    };

    public String getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(String announcementId) {
        this.announcementId = announcementId;
    }

    public String getAnnouncementUrl() {
        return announcementUrl;
    }

    public void setAnnouncementUrl(String announcementUrl) {
        this.announcementUrl = announcementUrl;
    }
}
