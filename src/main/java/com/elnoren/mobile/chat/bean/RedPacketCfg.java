/*
 * Carries red packet settings: fee and size values, their formatted strings, prize fields and a
 * permission value. It implements Parcelable so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. CREATOR is
 * the hook Android uses to rebuild an instance from a Parcel.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RedPacketCfg implements Parcelable {
    private int fee;

    private int size;

    private String formartFee;

    private int showPrize;

    private int prizeFee;

    private String formartPrizeFee;

    //红包授权
    private int permission;

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFormartFee() {
        return formartFee;
    }

    public void setFormartFee(String formartFee) {
        this.formartFee = formartFee;
    }

    public int getShowPrize() {
        return showPrize;
    }

    public void setShowPrize(int showPrize) {
        this.showPrize = showPrize;
    }

    public int getPrizeFee() {
        return prizeFee;
    }

    public void setPrizeFee(int prizeFee) {
        this.prizeFee = prizeFee;
    }

    public String getFormartPrizeFee() {
        return formartPrizeFee;
    }

    public void setFormartPrizeFee(String formartPrizeFee) {
        this.formartPrizeFee = formartPrizeFee;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }


    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is fee, size, formartFee, formartPrizeFee, showPrize, prizeFee,
        // permission. The two strings come before showPrize, which differs from the order the
        // fields are declared in.
        dest.writeInt(this.fee);
        dest.writeInt(this.size);
        dest.writeString(this.formartFee);
        dest.writeString(this.formartPrizeFee);
        dest.writeInt(this.showPrize);
        dest.writeInt(this.prizeFee);
        dest.writeInt(this.permission);
    }

    /**
     * No-argument constructor for building an instance through setters. The ints start at 0 and
     * the strings at null.
     */
    public RedPacketCfg() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. A Parcel keeps no field names, so
     * swapping two readInt calls would quietly exchange values such as fee and size.
     */
    protected RedPacketCfg(Parcel in) {
        this.fee = in.readInt();
        this.size = in.readInt();
        this.formartFee = in.readString();
        this.formartPrizeFee = in.readString();
        this.showPrize = in.readInt();
        this.prizeFee = in.readInt();
        this.permission = in.readInt();
    }

    /**
     * Android finds this static field by name when unparcelling. newArray supplies typed arrays
     * when an array of this class is parcelled.
     */
    public static final Parcelable.Creator<RedPacketCfg> CREATOR = new Parcelable.Creator<RedPacketCfg>() {
        @Override
        public RedPacketCfg createFromParcel(Parcel source) {
            return new RedPacketCfg(source);
        }

        @Override
        public RedPacketCfg[] newArray(int size) {
            return new RedPacketCfg[size];
        }
    };
}
