/*
 * Carries a video category's id and name, and can be written with Java serialization.
 */
package com.elnoren.video.database;

/**
 * A video category row of the video_category table.
 */
public class SSVideoCategoryBean implements java.io.Serializable {
    /**
     * A fixed version number; changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String strCateId;
    private String strCateName;

    public String getStrCateId() {
        return strCateId;
    }

    public void setStrCateId(String strCateId) {
        this.strCateId = strCateId;
    }

    public String getStrCateName() {
        return strCateName;
    }

    public void setStrCateName(String strCateName) {
        this.strCateName = strCateName;
    }
}
