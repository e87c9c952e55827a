/*
 * Holds a stage count and three float ratios for one petal: ratio, plus ratio_9 and ratio_18,
 * which StatisUserDataView.fillPetals copies into ratio when it caps a stage at 9 or 18. All four
 * fields are parcelled in one fixed order.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 每种花朵的功力，比例，和花瓣数
 */
public class RatioData implements Parcelable {
    private int stage;
    private float ratio;
    private float ratio_9;
    private float ratio_18;

    public RatioData() {
    }

    /**
     * Leaves ratio_9 and ratio_18 at 0.0f. When fillPetals caps a stage above 9 or 18, it copies
     * one of these into ratio, so objects built here draw a zero ratio there unless those values
     * are set.
     */
    public RatioData(int stage, float ratio){
        this.stage = stage;
        this.ratio = ratio;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is stage, ratio, ratio_9, ratio_18, with writeInt and writeFloat matching the
        // reads in the Parcel constructor.
        dest.writeInt(this.stage);
        dest.writeFloat(this.ratio);
        dest.writeFloat(this.ratio_9);
        dest.writeFloat(this.ratio_18);
    }

    /**
     * Reads in writeToParcel's order and with the same int and float types; a type mismatch would
     * misread every later field.
     */
    protected RatioData(Parcel in) {
        this.stage = in.readInt();
        this.ratio = in.readFloat();
        this.ratio_9 = in.readFloat();
        this.ratio_18 = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio_9() {
        return ratio_9;
    }

    public void setRatio_9(float ratio_9) {
        this.ratio_9 = ratio_9;
    }

    public float getRatio_18() {
        return ratio_18;
    }

    public void setRatio_18(float ratio_18) {
        this.ratio_18 = ratio_18;
    }

    public static final Creator<RatioData> CREATOR = new Creator<RatioData>() {
        @Override
        public RatioData createFromParcel(Parcel source) {
            return new RatioData(source);
        }

        @Override
        public RatioData[] newArray(int size) {
            return new RatioData[size];
        }
    };
}
