/*
 * Parcelable holder for a piece of text content and the id of its creator. writeToParcel and the
 * Parcel constructor must handle the two strings in the same order, content then creatorId, for a
 * round trip to restore them.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 创建专题文件夹评论类
 */

public class AttBuildSubjectFolder implements Parcelable {

    /**
     * 内容
     */

    private String content;


    /**
     * 评论人的id
     */

    private String creatorId;


    public AttBuildSubjectFolder() {

    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.creatorId);
    }

    /**
     * Reads in exactly the order writeToParcel writes; CREATOR uses this constructor to rebuild
     * instances.
     */
    protected AttBuildSubjectFolder(Parcel in) {

        this.content = in.readString();
        this.creatorId = in.readString();
    }

    public static final Parcelable.Creator<AttBuildSubjectFolder> CREATOR = new Parcelable.Creator<AttBuildSubjectFolder>() {

        @Override
        public AttBuildSubjectFolder createFromParcel(Parcel source) {
            return new AttBuildSubjectFolder(source);
        }

        @Override
        public AttBuildSubjectFolder[] newArray(int size) {
            return new AttBuildSubjectFolder[size];
        }
    };
}
