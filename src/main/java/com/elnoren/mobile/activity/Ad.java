package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One launch advertisement of the doodle data: its images, the page it links to, how long it
 * shows (milliseconds), when it expires (milliseconds since the epoch) and, as a SplashAdvertisement,
 * the target of a tap by adType: 0 a web page (link, title), 1 a group topic (groupId, topicId), 2 a
 * note (noteUid, noteCid).
 */
public class Ad implements Parcelable {

    private String title;
    private List<String> imgs;
    private String link;
    private int duration;
    private long expire;
    private int adType;
    private String groupId;
    private String topicId;
    private String noteUid;
    private String noteCid;

    public Ad() {
    }

    protected Ad(Parcel in) {
        title = in.readString();
        imgs = new ArrayList<String>();
        in.readStringList(imgs);
        link = in.readString();
        duration = in.readInt();
        expire = in.readLong();
        adType = in.readInt();
        groupId = in.readString();
        topicId = in.readString();
        noteUid = in.readString();
        noteCid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeStringList(imgs);
        out.writeString(link);
        out.writeInt(duration);
        out.writeLong(expire);
        out.writeInt(adType);
        out.writeString(groupId);
        out.writeString(topicId);
        out.writeString(noteUid);
        out.writeString(noteCid);
    }

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getLink() {
        return link;
    }

    public int getDuration() {
        return duration;
    }

    public long getExpire() {
        return expire;
    }

    public int getAdType() {
        return adType;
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

    @Override
    public int describeContents() {
        return 0;
    }
}
