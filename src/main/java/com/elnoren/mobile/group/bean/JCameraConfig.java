/*
 * Carries camera capture settings (image and video directories, a maximum image count, a video
 * duration, a status and a message string) as a Parcelable. A Builder collects the values, and
 * build() copies them into a new instance through setters. Any value not set on the Builder keeps
 * its Java default of null or 0. The nested RequestCodes class holds three int constants, and
 * TAG_CONFIG is a string constant.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：配置相关的内容
 */
public class JCameraConfig implements Parcelable {
    public static final String TAG_CONFIG = "config";
    public static final Parcelable.Creator<JCameraConfig> CREATOR = new Parcelable.Creator<JCameraConfig>() {
        @Override
        public JCameraConfig createFromParcel(Parcel source) {
            return new JCameraConfig(source);
        }

        @Override
        public JCameraConfig[] newArray(int size) {
            return new JCameraConfig[size];
        }
    };
    /**
     * 文件存放的路径
     */
    private String imageHome;
    private String videoHome;
    private int status;
    /**
     * 最多可拍摄图片数
     */
    private int maxImage;
    private String singleOptMessage;
    /**
     * 小视频的可拍摄长度
     */
    private int duration;

    /**
     * Public empty constructor used by Builder.build(). All fields start as null or 0.
     */
    public JCameraConfig() {
    }

    /**
     * Read order is imageHome, videoHome, maxImage, duration, status, singleOptMessage, which
     * differs from the field declarations. It must stay identical to writeToParcel, or ints and
     * strings would be read from the wrong slots.
     */
    protected JCameraConfig(Parcel in) {
        this.imageHome = in.readString();
        this.videoHome = in.readString();
        this.maxImage = in.readInt();
        this.duration = in.readInt();
        this.status = in.readInt();
        this.singleOptMessage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageHome);
        dest.writeString(this.videoHome);
        dest.writeInt(this.maxImage);
        dest.writeInt(this.duration);
        dest.writeInt(this.status);
        dest.writeString(this.singleOptMessage);
    }

    public String getImageHome() {
        return imageHome;
    }

    public void setImageHome(String imageHome) {
        this.imageHome = imageHome;
    }

    public String getVideoHome() {
        return videoHome;
    }

    public void setVideoHome(String videoHome) {
        this.videoHome = videoHome;
    }

    public int getMaxImage() {
        return maxImage;
    }

    public void setMaxImage(int maxImage) {
        this.maxImage = maxImage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSingleOptMessage() {
        return singleOptMessage;
    }

    public void setSingleOptMessage(String singleOptMessage) {
        this.singleOptMessage = singleOptMessage;
    }

    /**
     * A mutable collector that does no validation. Each with* call overwrites the previous value
     * and returns the same Builder so calls can chain, and build() can be called repeatedly to
     * produce independent configs from the current values.
     */
    public static class Builder {
        private String imageHome;
        private String videoHome;
        private int maxImage;
        private int duration;
        private int status;

        private String singleOptMessage;

        public Builder() {
        }

        public Builder withImageHome(String imageHome) {
            this.imageHome = imageHome;
            return this;
        }

        public Builder withVideoHome(String videoHome) {
            this.videoHome = videoHome;
            return this;
        }

        public Builder withMaxImage(int maxImage) {
            this.maxImage = maxImage;
            return this;
        }

        public Builder withDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder withStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder withSingleOptMessage(String singleOptMessage) {
            this.singleOptMessage = singleOptMessage;
            return this;
        }

        /**
         * Creates a fresh JCameraConfig on every call, so later Builder changes never reach
         * configs already built. No range checks are made, so a negative maxImage or duration
         * passes through unchanged.
         */
        public JCameraConfig build() {
            JCameraConfig config = new JCameraConfig();
            config.setImageHome(imageHome);
            config.setVideoHome(videoHome);
            config.setMaxImage(maxImage);
            config.setDuration(duration);
            config.setStatus(status);
            config.setSingleOptMessage(singleOptMessage);
            return config;
        }
    }

    /**
     * Three distinct int codes, 0x101 to 0x103, with no logic attached in this class.
     */
    public static class RequestCodes {
        public static final int REQUEST_IMAGE = 0x101;
        public static final int REQUEST_VIDEO = 0x102;
        public static final int REQUEST_SINGLE_OPT = 0x103;
    }
}
