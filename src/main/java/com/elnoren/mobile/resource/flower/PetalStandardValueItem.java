/*
 * Holds one row of a petal baseline table as six int fields with plain getters and setters, and
 * implements Parcelable so a row can be sent in a Parcel, for example inside the typed list that
 * PetalsStandardValue writes. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: flowerType, svalue, evalue, percentage, petals, stage.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 花瓣数对应的基准值
 */
public class PetalStandardValueItem implements Parcelable {
    private int flowerType;//花朵类型
    private int svalue;//花瓣的评分的基准值
    private int evalue;//花瓣的评分的基准值
    private int percentage;//百分比
    private int petals;//花瓣数
    private int stage;//阶段

    public PetalStandardValueItem() {
    }

    /**
     * Reads six ints back in the order writeToParcel wrote them. A field added, removed or moved
     * must change in both places, or every later value lands in the wrong field.
     */
    protected PetalStandardValueItem(Parcel in) {
        this.flowerType = in.readInt();
        this.svalue = in.readInt();
        this.evalue = in.readInt();
        this.percentage = in.readInt();
        this.petals = in.readInt();
        this.stage = in.readInt();
    }

    public void setFlowerType(int flowerType) {
        this.flowerType = flowerType;
    }

    public int getFlowerType() {
        return flowerType;
    }

    public void setEvalue(int evalue) {
        this.evalue = evalue;
    }

    public int getEvalue() {
        return evalue;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPetals(int petals) {
        this.petals = petals;
    }

    public int getPetals() {
        return petals;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getStage() {
        return stage;
    }

    public void setSvalue(int svalue) {
        this.svalue = svalue;
    }

    public int getSvalue() {
        return svalue;
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the Parcel layout and must match the Parcel constructor field for
        // field.
        dest.writeInt(this.flowerType);
        dest.writeInt(this.svalue);
        dest.writeInt(this.evalue);
        dest.writeInt(this.percentage);
        dest.writeInt(this.petals);
        dest.writeInt(this.stage);
    }

    /**
     * Parcelable requires this public static CREATOR; Parcel.createTypedArrayList uses it to
     * rebuild each row.
     */
    public static final Creator<PetalStandardValueItem> CREATOR = new Creator<PetalStandardValueItem>() {
        @Override
        public PetalStandardValueItem createFromParcel(Parcel source) {
            return new PetalStandardValueItem(source);
        }

        @Override
        public PetalStandardValueItem[] newArray(int size) {
            return new PetalStandardValueItem[size];
        }
    };
}
