package com.elnoren.mobile.chat.bean;

/**
 * Row of the ChatGroupInfo table: a chat group's id, its member ids joined with commas, and the
 * member count.
 */
public class ChatGroupHelp {
    private String id;
    private String members;
    private int membersSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public int getMembersSize() {
        return membersSize;
    }

    public void setMembersSize(int membersSize) {
        this.membersSize = membersSize;
    }
}
