package com.elnoren.mobile.fanya;

/**
 * A class offered by a course web page to switch between (its id, discussion board id, name and
 * the page of the class).
 */
public class ClazzInfo {

    private String clazzID;
    private String clazzBBSid;
    private String clazzName;
    private String clazzWebUrl;

    public String getClazzID() {
        return clazzID;
    }

    public void setClazzID(String clazzID) {
        this.clazzID = clazzID;
    }

    public void setClazzBBSid(String clazzBBSid) {
        this.clazzBBSid = clazzBBSid;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public String getClazzWebUrl() {
        return clazzWebUrl;
    }

    public void setClazzWebUrl(String clazzWebUrl) {
        this.clazzWebUrl = clazzWebUrl;
    }
}
