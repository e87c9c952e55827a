/*
 * Holds the outcome of a capture: an int optMode, a single image Uri, a video Uri and a list of
 * image Uris, transferable through Parcel. Every field is set independently through setters, and
 * nothing in this class ties optMode to which Uri fields are filled.
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 功能：结果
 */
public class JCameraResult implements Parcelable {

    public static final Parcelable.Creator<JCameraResult> CREATOR = new Parcelable.Creator<JCameraResult>() {
        @Override
        public JCameraResult createFromParcel(Parcel source) {
            return new JCameraResult(source);
        }

        @Override
        public JCameraResult[] newArray(int size) {
            return new JCameraResult[size];
        }
    };
    private List<Uri> imageUris;
    private Uri videoUri;
    private Uri imageUri;
    private int optMode;

    public JCameraResult() {
    }

    /**
     * Order is optMode, imageUri, videoUri, imageUris, mirroring writeToParcel. The two single
     * Uris go through readParcelable with Uri's class loader, which also reads the class name
     * written with them, while the list uses Uri.CREATOR directly. A null single Uri round-trips
     * as null.
     */
    protected JCameraResult(Parcel in) {
        this.optMode = in.readInt();
        this.imageUri = in.readParcelable(Uri.class.getClassLoader());
        this.videoUri = in.readParcelable(Uri.class.getClassLoader());
        this.imageUris = in.createTypedArrayList(Uri.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.optMode);
        dest.writeParcelable(this.imageUri, flags);
        dest.writeParcelable(this.videoUri, flags);
        dest.writeTypedList(this.imageUris);
    }

    public List<Uri> getImageUris() {
        return imageUris;
    }

    public void setImageUris(List<Uri> imageUris) {
        this.imageUris = imageUris;
    }

    public int getOptMode() {
        return optMode;
    }

    public void setOptMode(int optMode) {
        this.optMode = optMode;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }
}
