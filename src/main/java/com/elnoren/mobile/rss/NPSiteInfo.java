/*
 * Extends RssSiteInfo with an article link and keeps it across parceling by appending it after the
 * parent's own data.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

public class NPSiteInfo extends RssSiteInfo {

    private String articleLink;

    public static final Parcelable.Creator<NPSiteInfo> CREATOR = new Parcelable.Creator<NPSiteInfo>() {

        @Override
        public NPSiteInfo[] newArray(int size) {
            return new NPSiteInfo[size];
        }

        @Override
        public NPSiteInfo createFromParcel(Parcel source) {
            return new NPSiteInfo(source);
        }

    };


    public NPSiteInfo() {
    }


    /**
     * The parent constructor must consume its data first, so that the read here lands on the
     * string that writeToParcel writes last.
     */
    public NPSiteInfo(Parcel src) {
        super(src);
        articleLink = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(articleLink);
    }


    /**
     * Overrides the parent accessors so the link comes from this class's own field.
     */
    @Override
    public String getArticleLink() {
        return articleLink;
    }


    @Override
    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }


}
