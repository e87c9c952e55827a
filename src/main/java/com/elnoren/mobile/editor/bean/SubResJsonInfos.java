/*
 * Parcelable description of a resource: a list of chapters, a chapter type, a download address and
 * a resource id. The chapter list is written with writeTypedList and rebuilt through
 * ChapterItems.CREATOR, so each ChapterItems is flattened field by field without its class name.
 * The three strings then follow in a fixed order that the Parcel constructor must mirror.
 */
package com.elnoren.mobile.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SubResJsonInfos implements Parcelable {

    private List<ChapterItems> chapterList;
    private String chaptertype;
    private String downUrl;
    private String resuid;

    public SubResJsonInfos() {
    }

    protected SubResJsonInfos(Parcel in) {
        // A null chapter list is written as a length of -1 and comes back as null, not as an empty
        // list.
        this.chapterList = in.createTypedArrayList(ChapterItems.CREATOR);
        this.chaptertype = in.readString();
        this.downUrl = in.readString();
        this.resuid = in.readString();
    }

    /**
     * This field order is the contract with the Parcel constructor: list, chaptertype, downUrl,
     * then resuid.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.chapterList);
        dest.writeString(this.chaptertype);
        dest.writeString(this.downUrl);
        dest.writeString(this.resuid);
    }

    public List<ChapterItems> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ChapterItems> chapterList) {
        this.chapterList = chapterList;
    }

    public String getChaptertype() {
        return chaptertype;
    }

    public void setChaptertype(String chaptertype) {
        this.chaptertype = chaptertype;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getResuid() {
        return resuid;
    }

    public void setResuid(String resuid) {
        this.resuid = resuid;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A static nested class, so it can be built from a Parcel without an outer SubResJsonInfos;
     * its two strings go out and come back as chapterid, then name.
     */
    public static class ChapterItems implements Parcelable {

        private String chapterid;
        private String name;

        public ChapterItems() {
        }

        protected ChapterItems(Parcel in) {
            this.chapterid = in.readString();
            this.name = in.readString();
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.chapterid);
            dest.writeString(this.name);
        }

        public String getChapterid() {
            return chapterid;
        }

        public void setChapterid(String chapterid) {
            this.chapterid = chapterid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Used by the platform and also directly by the outer constructor's createTypedArrayList
         * call.
         */
        public static final Parcelable.Creator<ChapterItems> CREATOR = new Parcelable.Creator<ChapterItems>() {
            public ChapterItems createFromParcel(Parcel source) {
                return new ChapterItems(source);
            }

            public ChapterItems[] newArray(int size) {
                return new ChapterItems[size];
            }
        };
    }

    public static final Parcelable.Creator<SubResJsonInfos> CREATOR = new Parcelable.Creator<SubResJsonInfos>() {
        public SubResJsonInfos createFromParcel(Parcel source) {
            return new SubResJsonInfos(source);
        }

        public SubResJsonInfos[] newArray(int size) {
            return new SubResJsonInfos[size];
        }
    };
}
