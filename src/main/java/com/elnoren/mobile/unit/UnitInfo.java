/*
 * Plain data holder for one unit, as sent by the server and as stored in the unit table: identity,
 * display names, a parent pid, an alliance name, and joining and login settings. The unit screens
 * treat a unit with both pid and alliance name set as a group to open, and any other unit as a
 * final pick.
 */
package com.elnoren.mobile.unit;

import com.elnoren.mobile.INamedInfo;

public class UnitInfo implements INamedInfo {

    /**
     * Allowed values for loginType; a new unit starts with LOGIN_TYPE_NORMAL.
     */
    public static final int LOGIN_TYPE_NORMAL   = 1;
    public static final int LOGIN_TYPE_DYNAMIC  = 2;

    private String id;
    private String name;
    private String domain;
    private String dxfid;
    private String pid;
    private String allianceName;
    private boolean allowJoin;
    private String homepageTitle;
    /**
     * UnitLoader never sets this, so units parsed from the network keep the value 1. UnitDao
     * stores and restores it.
     */
    private int loginType = LOGIN_TYPE_NORMAL;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public boolean isAllowJoin() {
        return allowJoin;
    }

    public void setAllowJoin(boolean allowJoin) {
        this.allowJoin = allowJoin;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDxfid() {
        return dxfid;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getAllianceName() {
        return allianceName;
    }

    public void setAllianceName(String allianceName) {
        this.allianceName = allianceName;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getHomepageTitle() {
        return homepageTitle;
    }

    public void setHomepageTitle(String homepageTitle) {
        this.homepageTitle = homepageTitle;
    }

}
