/*
 * Parcelable record of one receipt of a packet. It holds a packet id, a creator id, the receiver's
 * id and name, and an int receiveOver that defaults to 0. The four strings are followed by the
 * int. The Parcel constructor reads them back in the same order, and CREATOR rebuilds instances
 * and arrays on the receiving side. Fields are set only through setters or unparceling, with no
 * checks.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class PacketReceiveInfo implements Parcelable{
    private String packetId;
    private String createId;
    private String receiveId;
    private String receiveName;
    /**
     * Plain int that is stored and parcelled as given. No value is checked or interpreted here.
     */
    private int receiveOver;

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public int getReceiveOver() {
        return receiveOver;
    }

    public void setReceiveOver(int receiveOver) {
        this.receiveOver = receiveOver;
    }

    public PacketReceiveInfo() {}

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packetId);
        dest.writeString(this.createId);
        dest.writeString(this.receiveId);
        dest.writeString(this.receiveName);
        dest.writeInt(this.receiveOver);
    }

    /**
     * Must read in writeToParcel's order. Swapping two string reads would silently exchange those
     * ids.
     */
    protected PacketReceiveInfo(Parcel in) {
        this.packetId = in.readString();
        this.createId = in.readString();
        this.receiveId = in.readString();
        this.receiveName = in.readString();
        this.receiveOver = in.readInt();
    }

    /**
     * Android finds this static field by name when unparceling.
     */
    public static final Parcelable.Creator<PacketReceiveInfo> CREATOR = new Parcelable.Creator<PacketReceiveInfo>() {
        @Override
        public PacketReceiveInfo createFromParcel(Parcel source) {
            return new PacketReceiveInfo(source);
        }

        @Override
        public PacketReceiveInfo[] newArray(int size) {
            return new PacketReceiveInfo[size];
        }
    };
}
