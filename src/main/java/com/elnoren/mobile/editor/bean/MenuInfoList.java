/*
 * Parcelable pair of public menu and option strings, written to the Parcel and read back in that
 * order through CREATOR.
 */
package com.elnoren.mobile.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuInfoList implements Parcelable {

    public String menu;
    public String option;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.menu);
        dest.writeString(this.option);
    }

    public MenuInfoList() {
    }

    /**
     * The reads must follow writeToParcel's order, menu then option, and either may be null,
     * because readString returns whatever writeString stored.
     */
    protected MenuInfoList(Parcel in) {
        this.menu = in.readString();
        this.option = in.readString();
    }

    public static final Parcelable.Creator<MenuInfoList> CREATOR = new Parcelable.Creator<MenuInfoList>() {
        @Override
        public MenuInfoList createFromParcel(Parcel source) {
            return new MenuInfoList(source);
        }

        @Override
        public MenuInfoList[] newArray(int size) {
            return new MenuInfoList[size];
        }
    };
}
