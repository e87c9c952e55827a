/*
 * Carries two text fields, bless and prizeBless, between components as a Parcelable. writeToParcel
 * and the Parcel constructor handle them in the same order, bless first.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RedPacketBless implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor and allocates typed arrays for
     * newArray.
     */
    public static final Parcelable.Creator<RedPacketBless> CREATOR =
            new Parcelable.Creator<RedPacketBless>() {
                @Override
                public RedPacketBless createFromParcel(Parcel source) {
                    return createItem(source);
                }

                @Override
                public RedPacketBless[] newArray(int size) {
                    return createItemArray(size);
                }

                public RedPacketBless createItem(Parcel parcel) {
                    return new RedPacketBless(parcel);
                }

                public RedPacketBless[] createItemArray(int size) {
                    return new RedPacketBless[size];
                }
            };
    private String bless;
    private String prizeBless;

    public String getBless() {
        return bless;
    }

    public void setBless(String bless) {
        this.bless = bless;
    }

    public String getPrizeBless() {
        return prizeBless;
    }

    public void setPrizeBless(String prizeBless) {
        this.prizeBless = prizeBless;
    }

    public RedPacketBless() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bless);
        dest.writeString(this.prizeBless);
    }

    /**
     * Reads bless and then prizeBless. Both are strings, so swapping the order on one side raises
     * no error; it silently swaps the two texts on receipt.
     */
    protected RedPacketBless(Parcel in) {
        this.bless = in.readString();
        this.prizeBless = in.readString();
    }
}
