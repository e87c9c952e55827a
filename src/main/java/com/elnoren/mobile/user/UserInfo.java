/*
 * Holds the signed-in user's profile, account flags and login details as plain fields with getters
 * and setters, and does no parsing or checking of its own. Several fields have setters but no
 * getters here, so their values are written when the object is filled and then travel only with
 * the object itself, for example when it is serialized. The nested ControlInfo is Serializable as
 * well, so the whole object graph can be serialized. jsonString is a separate text field that
 * nothing in this class keeps in step with the parsed fields.
 */
package com.elnoren.mobile.user;

import java.io.Serializable;

/**
 * The signed-in user as the login reply describes it (LoginParser fills it from the "msg" object);
 * LoginSession keeps it and stores it as JSON.
 */
public class UserInfo implements Serializable {

    /**
     * The fixed id lets copies serialized before a compatible field change still deserialize.
     * Changing it makes every older serialized copy fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String password;
    private String puid;
    private String cxId;
    private String realName;
    private String nickName;
    private String email;
    private String phone;
    private int sex = -1; // 1 男, 0 女; -1 when not given, as UserPetalHandler reads an absent sex
    private String avatarUrl;
    private String department;
    private String roleId;
    private String unitId;
    /**
     * Every int field except sex starts at 0, so a flag the reply leaves out reads as 0, not as
     * unknown.
     */
    private int accountType;
    /**
     * boundAccount, rights and type have setters but no getters in this class.
     */
    private int boundAccount;
    private int rights;
    private int type;
    private int mainType;
    private String invitecode;
    /**
     * codeInfo, codeInfos, unitConfig and unitConfigInfo are raw strings with setters only. This
     * class never parses them, so any structure inside is left to whoever reads the fields.
     */
    private String codeInfo;
    private String codeInfos;
    private String unitConfig;
    private String unitConfigInfo;
    private String uName;
    private int isNewUser;
    private int needInputCode;
    private int needIntruction;
    private int copyRight;
    /**
     * Stays null until setControlinfo is called. The default constructor creates no ControlInfo.
     */
    private ControlInfo controlinfo;
    /**
     * This value is independent of the other fields. Setting a field does not update it, and
     * setting it does not update the fields.
     */
    private String jsonString;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getCxId() {
        return cxId;
    }

    public void setCxId(String cxId) {
        this.cxId = cxId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Callers should treat -1 as not given before mapping 1 or 0 to a label.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setBoundAccount(int boundAccount) {
        this.boundAccount = boundAccount;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public void setCodeInfo(String codeInfo) {
        this.codeInfo = codeInfo;
    }

    public void setCodeInfos(String codeInfos) {
        this.codeInfos = codeInfos;
    }

    public void setUnitConfig(String unitConfig) {
        this.unitConfig = unitConfig;
    }

    public void setUnitConfigInfo(String unitConfigInfo) {
        this.unitConfigInfo = unitConfigInfo;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setNeedInputCode(int needInputCode) {
        this.needInputCode = needInputCode;
    }

    public void setNeedIntruction(int needIntruction) {
        this.needIntruction = needIntruction;
    }

    public void setCopyRight(int copyRight) {
        this.copyRight = copyRight;
    }

    public void setControlinfo(ControlInfo controlinfo) {
        this.controlinfo = controlinfo;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
