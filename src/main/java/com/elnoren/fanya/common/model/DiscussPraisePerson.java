package com.elnoren.fanya.common.model;

/**
 * One person who praised a discussion topic; cxid is the person's platform id.
 */
public class DiscussPraisePerson extends BaseGearBean {

    private static final long serialVersionUID = -3163560871870457206L;

    public String cxid;
}
