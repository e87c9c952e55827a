package com.elnoren.mobile.resource;

/**
 * One subject of a subject list: its name, cover, creation time (ms), the course id it is
 * subscribed under and how many have subscribed it.
 */
public class SubjectData {
    private String name;
    private String cover;
    private long createtime;
    private String mooc_courseId;
    private int subCount;

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getMooc_courseId() {
        return mooc_courseId;
    }

    public int getSubCount() {
        return subCount;
    }
}
