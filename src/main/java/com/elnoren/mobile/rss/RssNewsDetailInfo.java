package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One article of a channel as read in full: the channel item with its article text, and whether
 * the user keeps it among the favourites.
 */
public class RssNewsDetailInfo extends RssChannelItemInfo {

    private boolean favorite;

    public static final Parcelable.Creator<RssNewsDetailInfo> CREATOR = new Parcelable.Creator<RssNewsDetailInfo>() {
        @Override
        public RssNewsDetailInfo createFromParcel(Parcel source) {
            return new RssNewsDetailInfo(source);
        }

        @Override
        public RssNewsDetailInfo[] newArray(int size) {
            return new RssNewsDetailInfo[size];
        }
    };

    public RssNewsDetailInfo() {
    }

    /**
     * The item's fields first, then the favourite flag, as writeToParcel writes them.
     */
    public RssNewsDetailInfo(Parcel source) {
        super(source);
        favorite = source.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (favorite ? 1 : 0));
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
