/*
 * Describes one forward target: its option key, an icon, a disabled icon and an availability flag.
 * It moves them through a Parcel in the order icon, disabledIcon, option, available, and both the
 * writer and the reader depend on that order.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardOption implements Parcelable {
    private String icon;
    private String disabledIcon;
    private String option;
    private boolean available;

    public ForwardOption() {
    }

    /**
     * available is not set here, so options built with this constructor start unavailable until
     * setAvailable(true) is called.
     */
    public ForwardOption(String icon, String disabledIcon, String option) {
        this.icon = icon;
        this.disabledIcon = disabledIcon;
        this.option = option;
    }

    protected ForwardOption(Parcel in) {
        icon = in.readString();
        disabledIcon = in.readString();
        option = in.readString();
        // The boolean travels as a single byte, 1 for true and 0 for false; when reading, any
        // non-zero byte counts as true.
        available = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(disabledIcon);
        dest.writeString(option);
        dest.writeByte((byte) (available ? 1 : 0));
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDisabledIcon() {
        return disabledIcon;
    }

    public void setDisabledIcon(String disabledIcon) {
        this.disabledIcon = disabledIcon;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardOption> CREATOR = new Creator<ForwardOption>() {
        @Override
        public ForwardOption createFromParcel(Parcel in) {
            return new ForwardOption(in);
        }

        @Override
        public ForwardOption[] newArray(int size) {
            return new ForwardOption[size];
        }
    };
}
