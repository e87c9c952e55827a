package com.calvodor.multiVoice;

/** Outgoing video size: low 352x288, medium 640x480, high 1280x720. */
public enum RKVMVideoQuality {
    VIDEO_QUALITY_LOW, VIDEO_QUALITY_MEDIUM, VIDEO_QUALITY_HIGH
}
