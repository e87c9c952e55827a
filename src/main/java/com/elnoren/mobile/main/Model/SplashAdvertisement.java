/*
 * A Parcelable value object that carries one splash page between screens. The parcel constructor
 * and writeToParcel form one contract: they read and write the same nine fields in the same order
 * (int, two strings, a string list, int, four strings), and CREATOR rebuilds instances from a
 * parcel through that constructor. No setters are shown, so the getters are the only way the
 * fields are read here.
 */
package com.elnoren.mobile.main.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the launch advertisement splash (main.ui.SplashActivity, "ad" list of its "args"
 * bundle): images, duration in milliseconds, and the target of a tap by adType: 0 a web page (link,
 * title), 1 a group topic (groupId, topicId), 2 a note (noteUid, noteCid).
 */
public class SplashAdvertisement implements Parcelable {

    private int adType;
    private String title;
    private String link;
    private List<String> imgs;
    private int duration;
    private String groupId;
    private String topicId;
    private String noteUid;
    private String noteCid;

    public SplashAdvertisement() {
    }

    /**
     * Reads must follow writeToParcel exactly. A field added, dropped or moved on one side only
     * shifts every later read and corrupts the object.
     */
    protected SplashAdvertisement(Parcel in) {
        adType = in.readInt();
        title = in.readString();
        link = in.readString();
        // readStringList fills a list that already exists rather than returning one, so a fresh
        // list is made first; after unparceling imgs is therefore a list, not null.
        imgs = new ArrayList<String>();
        in.readStringList(imgs);
        duration = in.readInt();
        groupId = in.readString();
        topicId = in.readString();
        noteUid = in.readString();
        noteCid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire layout that the parcel constructor reads back.
        dest.writeInt(adType);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeStringList(imgs);
        dest.writeInt(duration);
        dest.writeString(groupId);
        dest.writeString(topicId);
        dest.writeString(noteUid);
        dest.writeString(noteCid);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild objects; newArray gives typed arrays when
     * a whole array of them is unparceled.
     */
    public static final Creator<SplashAdvertisement> CREATOR = new Creator<SplashAdvertisement>() {
        @Override
        public SplashAdvertisement createFromParcel(Parcel in) {
            return new SplashAdvertisement(in);
        }

        @Override
        public SplashAdvertisement[] newArray(int size) {
            return new SplashAdvertisement[size];
        }
    };

    public int getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returns the held list itself, so a caller that changes it changes this advertisement.
     */
    public List<String> getImgs() {
        return imgs;
    }

    public int getDuration() {
        return duration;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getNoteUid() {
        return noteUid;
    }

    public String getNoteCid() {
        return noteCid;
    }
}
