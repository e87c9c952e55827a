/*
 * Holds the values returned by an invitation-code check, including the unit it points the user to
 * and nested parameters, and can be stored with Java serialization.
 */
package com.elnoren.mobile.login;

import java.io.Serializable;

/**
 * Serialization writes every field, so a non-null params must itself be serializable or writing
 * throws NotSerializableException.
 */
public class ValidInvitationCodeResult implements Serializable{
    /**
     * Unset string fields read as null and unset int fields as 0.
     */
    private String accountkey;    //认证key
    private String invitecode;  //用户在该校使用的邀请码
    private int loginid; //登录身份
    /**
     * The new unit is described by a text dxfid, an int fid and a name.
     */
    private String newdxfid;
    private int newfid;    //单位fid
    private String newfname;
    private int toolbarType;
    private String url;

    private String des;           //邀请码的描述
    private String field;         // 激活码类型
    private int bizType;           //业务类型
    private ValidateCodeParams params;

    public String getAccountkey() {
        return accountkey;
    }

    public void setAccountkey(String accountkey) {
        this.accountkey = accountkey;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode() {
        this.invitecode = invitecode;
    }

    public int getLoginid() {
        return loginid;
    }

    public void setLoginid(int loginid) {
        this.loginid = loginid;
    }

    public String getNewdxfid() {
        return newdxfid;
    }

    public void setNewdxfid(String newdxfid) {
        this.newdxfid = newdxfid;
    }

    public int getNewfid() {
        return newfid;
    }

    public void setNewfid(int newfid) {
        this.newfid = newfid;
    }

    public String getNewfname() {
        return newfname;
    }

    public void setNewfname(String newfname) {
        this.newfname = newfname;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public ValidateCodeParams getParams() {
        return params;
    }

    public void setParams(ValidateCodeParams params) {
        this.params = params;
    }
}
