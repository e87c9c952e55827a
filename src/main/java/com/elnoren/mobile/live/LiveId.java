/*
 * Identifies a live stream by stream name and video id, and can be carried in a Parcel. Equality
 * and hashing treat a value StringUtils3 reports as empty in the same way, so such values match
 * each other.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils3;

public class LiveId implements Parcelable {

    private String streamName;
    private String vdoid;

    public LiveId() {}

    public static final Creator<LiveId> CREATOR = new Creator<LiveId>() {

        @Override
        public LiveId[] newArray(int size) {
            return new LiveId[size];
        }

        public LiveId createFromParcel(Parcel in) {
            return new LiveId(in);
        }
    };

    /**
     * Accepts any LiveId, subclasses included. Both fields must match once values that isEmpty
     * reports as empty are replaced, so two such values count as equal.
     */
    public boolean equals(Object o) {
        if (o instanceof LiveId) {
            String sn1 = getStreamName();
            if (StringUtils3.isEmpty(sn1)) {
                sn1 = "";
            }

            LiveId liveId = (LiveId) o;
            String sn2 = liveId.getStreamName();
            if (StringUtils3.isEmpty(sn2)) {
                sn2 = "";
            }

            boolean isEqualStreamName = StringUtils3.isEqual(sn1, sn2);

            String vdoid1 = getVdoid();
            if (StringUtils3.isEmpty(vdoid1)) {
                vdoid1 = "";
            }
            String vdoid2 = liveId.getVdoid();
            if (StringUtils3.isEmpty(vdoid2)) {
                vdoid2 = "";
            }
            boolean isEqualVdoid = StringUtils3.isEqual(vdoid1, vdoid2);

            return isEqualStreamName && isEqualVdoid;
        } else {
            return false;
        }
    }

    /**
     * Empty fields add 0 and the two hashes are summed, matching how equals treats empties.
     * Because the sum is symmetric, ids with the two values swapped share a hash but are not
     * equal.
     */
    @Override
    public int hashCode() {
        int hashCode1 = 0;
        if (!StringUtils3.isEmpty(streamName)) {
            hashCode1 = streamName.hashCode();
        }
        int hashCode2 = 0;
        if (!StringUtils3.isEmpty(vdoid)) {
            hashCode2 = vdoid.hashCode();
        }
        return hashCode1 + hashCode2;
    }

    /**
     * Reads in the same order writeToParcel writes: streamName, then vdoid.
     */
    protected LiveId(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streamName);
        dest.writeString(vdoid);
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }
}
