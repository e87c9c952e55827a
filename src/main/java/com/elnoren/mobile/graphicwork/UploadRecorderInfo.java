/*
 * Carries a recorded audio file's name, path and length in seconds between screens, as either a
 * Parcelable or a Serializable. writeToParcel and the Parcel constructor handle the three fields
 * in the same order: name, path, length. Changing one without the other would mix up the values
 * when the object is read back.
 */
package com.elnoren.mobile.graphicwork;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UploadRecorderInfo implements Parcelable, Serializable {

    private String audioName;
    private String audioPath;
    private long audioLegth;

    protected UploadRecorderInfo(Parcel in) {
        audioName = in.readString();
        audioPath = in.readString();
        audioLegth = in.readLong();
    }

    public UploadRecorderInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(audioName);
        dest.writeString(audioPath);
        dest.writeLong(audioLegth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Creator is raw, so createFromParcel and newArray return Object and Object[]. They
     * delegate to fromParcel and newUploadArray.
     */
    public static final Parcelable.Creator<UploadRecorderInfo> CREATOR = new Parcelable.Creator() {
        public UploadRecorderInfo fromParcel(Parcel in) {
            return new UploadRecorderInfo(in);
        }

        public UploadRecorderInfo[] newUploadArray(int size) {
            return new UploadRecorderInfo[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newUploadArray(size);
        }
    };

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    /**
     * Length in whole seconds, as set from the recording timer's count.
     */
    public long getAudioLegth() {
        return audioLegth;
    }

    public void setAudioLegth(long audioLegth) {
        this.audioLegth = audioLegth;
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * The parameter named imagePath is stored as the audio path.
     */
    public void setAudioPath(String imagePath) {
        this.audioPath = imagePath;
    }

    @Override
    public String toString() {
        return "UploadGraphicWorkInfo" + "{"
                + "audioLegth=" + audioLegth
                + ", audioName='" + audioName + '\''
                + ", audioPath='" + audioPath + '\'' +
                '}';
    }
}
