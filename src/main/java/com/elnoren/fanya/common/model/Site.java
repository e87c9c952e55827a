/*
 * Site record whose JSON hooks do nothing: no nested parsing, and appendUrlParms returns null
 * instead of a suffix.
 */
package com.elnoren.fanya.common.model;

/**
 * 站点
 */
public class Site extends BaseGearBean {

    private static final long serialVersionUID = 314697848065600826L;
    public String name;
    public String domain;
    public String allianceName;
    public String pid;

    @Override
    public void parseJsonData() {
    }

    @Override
    public String appendUrlParms() {
        return null;
    }

}
