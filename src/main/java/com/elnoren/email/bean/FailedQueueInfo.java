/*
 * A holder for one queued failed operation: which mail and account it concerns, what to redo
 * (optType and up to five string parameters) and its retry bookkeeping. It has no logic of its
 * own; each field has a plain getter and setter.
 */
package com.elnoren.email.bean;

/**
 * 离线操作失败队列（FailQueueTable 一行），网络恢复后重做
 */
public class FailedQueueInfo {
    private int uid;
    private int folderId;
    private String msgId;
    private String msgUid;
    /** 1 有附件 **/
    private int isHasAttach;
    /** 操作类型，取值见 FailedOptionType **/
    private int optType;
    /** 操作参数类型 **/
    private int type;
    /**
     * These five parameters have no fixed meaning in this class; how they are read depends on
     * optType and type.
     */
    private String optParam1;
    private String optParam2;
    private String optParam3;
    private String optParam4;
    private String optParam5;
    /** 已重试次数 **/
    private int optCount;
    /** 失败时间 ms **/
    private long failTime;
    /** 上次重试时间 ms **/
    private long lastOptTime;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(String msgUid) {
        this.msgUid = msgUid;
    }

    public int getIsHasAttach() {
        return isHasAttach;
    }

    public void setIsHasAttach(int isHasAttach) {
        this.isHasAttach = isHasAttach;
    }

    public int getOptType() {
        return optType;
    }

    public void setOptType(int optType) {
        this.optType = optType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOptParam1() {
        return optParam1;
    }

    public void setOptParam1(String optParam1) {
        this.optParam1 = optParam1;
    }

    public String getOptParam2() {
        return optParam2;
    }

    public void setOptParam2(String optParam2) {
        this.optParam2 = optParam2;
    }

    public String getOptParam3() {
        return optParam3;
    }

    public void setOptParam3(String optParam3) {
        this.optParam3 = optParam3;
    }

    public String getOptParam4() {
        return optParam4;
    }

    public void setOptParam4(String optParam4) {
        this.optParam4 = optParam4;
    }

    public String getOptParam5() {
        return optParam5;
    }

    public void setOptParam5(String optParam5) {
        this.optParam5 = optParam5;
    }

    /**
     * Nothing here increments the count; whoever retries the operation must set it.
     */
    public int getOptCount() {
        return optCount;
    }

    public void setOptCount(int optCount) {
        this.optCount = optCount;
    }

    /**
     * failTime and lastOptTime are plain millisecond values that callers store; this class never
     * fills or compares them.
     */
    public long getFailTime() {
        return failTime;
    }

    public void setFailTime(long failTime) {
        this.failTime = failTime;
    }

    public long getLastOptTime() {
        return lastOptTime;
    }

    public void setLastOptTime(long lastOptTime) {
        this.lastOptTime = lastOptTime;
    }
}
