/*
 * A plain holder for one account-binding row, with a getter and setter per field and no logic of
 * its own.
 */
package com.elnoren.email.bean;

/**
 * 邮箱账号与学号的绑定关系（AccountBindTable 一行）
 */
public class AccountBind {
    /** 邮箱账号的本地 uid **/
    private int uid;
    /** 学习通用户 id **/
    private String studyUid;
    private String loginName;
    /** 1 已删除, 0 未删除 **/
    private int delete;
    /** 是否当前账号，取值见 Account.CURRENT **/
    private int current;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public void setStudyUid(String studyUid) {
        this.studyUid = studyUid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Returns the flag exactly as stored; it is not turned into a boolean here, so callers compare
     * it with 1.
     */
    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
}
