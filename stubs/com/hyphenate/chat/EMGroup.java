// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.chat.EMGroup (kept in memory by EMGroupManager).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private String groupName;
    private final String description;
    private final String owner;
    private final int maxUserCount;
    private final List<String> members = new ArrayList<String>();

    EMGroup(String groupId, String groupName, String description, String owner, int maxUserCount) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
        this.maxUserCount = maxUserCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public int getMaxUserCount() {
        return maxUserCount;
    }

    /** The owner and the other members. */
    public synchronized List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    public synchronized int getMemberCount() {
        return members.size();
    }

    void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    synchronized void addMember(String user) {
        if (!members.contains(user)) {
            members.add(user);
        }
    }

    synchronized boolean removeMember(String user) {
        return members.remove(user);
    }
}
