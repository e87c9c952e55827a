package com.elnoren.mobile.fanya.flower.model;

/**
 * A member whose petal counts are asked for (sent as JSON inside MoocParam).
 */
public class MoocMemberItem {

    private String uid;
    private String classId;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
