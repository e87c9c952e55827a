/*
 * Wraps an EMGroup and caches its id, name, member list, description and owner on first read. The
 * maximum user count and member count are asked from the group on every call.
 */
package com.elnoren.mobile.chat.bean;

import android.text.TextUtils;

import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupItem {
    private EMGroup group;
    private String groupId;
    private String groupName;
    private List<String> members;
    private String description;
    private String owner;

    public GroupItem(EMGroup group) {
        this.group = group;
    }

    public EMGroup getGroup() {
        return group;
    }

    public String getGroupId() {
        if (groupId == null) {
            groupId = group.getGroupId();
        }
        return groupId;
    }

    public String getGroupName() {
        // Unlike the other getters, this one tests for emptiness and not just null, so a blank
        // name is fetched again from the group on each call.
        if (TextUtils.isEmpty(groupName)) {
            groupName = group.getGroupName();
        }
        return groupName;
    }

    public List<String> getMembers() {
        if (members == null) {
            members = group.getMembers();
        }
        // Returns a new copy each time, so changes the caller makes never reach the cached list.
        return new ArrayList<String>(members);
    }

    public String getDescription() {
        if (description == null) {
            description = group.getDescription();
        }
        return description;
    }

    public String getOwner() {
        if (owner == null) {
            owner = group.getOwner();
        }
        return owner;
    }

    public int getMaxUserCount() {
        return group.getMaxUserCount();
    }

    /**
     * Read live from the group, so it can differ from the size of the cached list getMembers
     * returns.
     */
    public int getMemberCount() {
        return group.getMemberCount();
    }

}
