package com.calvodor.multiVoice;

/** Resolution class of a video meeting; the number is the server's "rsltype" parameter. */
public enum RKCloudVMRslType {
    VIDEO_MEETING_RSL_720(720);

    private final int rslType;

    RKCloudVMRslType(int rslType) {
        this.rslType = rslType;
    }

    public int getRslType() {
        return rslType;
    }
}
