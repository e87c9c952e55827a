package com.elnoren.mobile.main.Model;

/**
 * One privacy option of the user (PersonalPrivacySetActivity): its code, the name shown beside the
 * switch, and whether it is on (status 1).
 */
public class PersonalPrivacy {

    private long code;
    private String typeName;
    private int status;

    public long getCode() {
        return code;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getStatus() {
        return status;
    }
}
