/*
 * Bundles a Notices object with a separate list of top NoticeInfo items and parcels them together.
 * The Notices part is written with writeParcelable, which records its class so that readParcelable
 * can rebuild it, and the top list follows as a typed list. The Parcel constructor must read them
 * in that same order.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

public class TNoticeData implements Parcelable {

    private Notices notices;

    private List<NoticeInfo> topNotices;

    public void setNotices(Notices notices) {
        this.notices = notices;
    }

    public Notices getNotices() {
        return notices;
    }

    public void setTopNotices(List<NoticeInfo> topNotices) {
        this.topNotices = topNotices;
    }

    public List<NoticeInfo> getTopNotices() {
        return topNotices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(notices, flags);
        dest.writeTypedList(topNotices);
    }

    public static final Parcelable.Creator<TNoticeData> CREATOR = new Creator<TNoticeData>() {
        @Override
        public TNoticeData createFromParcel(Parcel in) {
            return new TNoticeData(in);
        }

        @Override
        public TNoticeData[] newArray(int size) {
            return new TNoticeData[size];
        }
    };

    public TNoticeData() {

    }

    protected TNoticeData(Parcel in) {
        // Passes the class loader of Notices so that its CREATOR can be found when the Parcel is
        // unmarshalled.
        this.notices = in.readParcelable(Notices.class.getClassLoader());
        this.topNotices = in.createTypedArrayList(NoticeInfo.CREATOR);
    }
}
