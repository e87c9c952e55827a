// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.chat.EMGroupManager.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The groups of the local IM client, kept in memory. Members may add users (up to the group's size limit); only the
 * owner may rename the group, remove members or dissolve it.
 */
public class EMGroupManager {
    public static class EMGroupOptions {
        public int maxUsers = 200;
    }

    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

    EMGroupManager() {
    }

    /** Creates a group owned by the signed-in user, with the given members. */
    public synchronized EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason,
                                            EMGroupOptions option) throws HyphenateException {
        String owner = EMClient.getInstance().getCurrentUser();
        if (owner == null) {
            throw new HyphenateException(201, "not logged in");
        }
        EMGroup group = new EMGroup(UUID.randomUUID().toString().replace("-", ""), groupName, desc, owner,
                option.maxUsers);
        group.addMember(owner);
        for (String member : allMembers) {
            group.addMember(member);
        }
        groups.put(group.getGroupId(), group);
        return group;
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /** The local client is its own server: the group as it is kept here. */
    public synchronized EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(600, "group " + groupId + " does not exist");
        }
        return group;
    }

    /** The groups the signed-in user is a member of. */
    public synchronized List<EMGroup> getAllGroups() {
        List<EMGroup> joined = new ArrayList<EMGroup>();
        for (EMGroup group : groups.values()) {
            if (group.getMembers().contains(EMClient.getInstance().getCurrentUser())) {
                joined.add(group);
            }
        }
        return joined;
    }

    /** Adds users to the group; the signed-in user must be a member, and the group must have room for them. */
    public synchronized void addUsersToGroup(String groupId, String[] newMembers) throws HyphenateException {
        EMGroup group = getGroupFromServer(groupId);
        if (!group.getMembers().contains(EMClient.getInstance().getCurrentUser())) {
            throw new HyphenateException(603, "only a member may add users to group " + groupId);
        }
        int adding = 0;
        for (String member : newMembers) {
            if (!group.getMembers().contains(member)) {
                adding++;
            }
        }
        if (group.getMemberCount() + adding > group.getMaxUserCount()) {
            throw new HyphenateException(604, "group " + groupId + " is full");
        }
        for (String member : newMembers) {
            group.addMember(member);
        }
    }

    public synchronized void changeGroupName(String groupId, String changedName) throws HyphenateException {
        EMGroup group = getGroupFromServer(groupId);
        checkOwner(group);
        group.setGroupName(changedName);
    }

    /** The signed-in user leaves the group, which goes on for the other members; the owner must dissolve it instead. */
    public synchronized void leaveGroup(String groupId) throws HyphenateException {
        EMGroup group = getGroupFromServer(groupId);
        String user = EMClient.getInstance().getCurrentUser();
        if (user != null && user.equals(group.getOwner())) {
            throw new HyphenateException(603, "the owner cannot leave the group");
        }
        group.removeMember(user);
        EMClient.getInstance().chatManager().removeConversation(user, groupId);
    }

    /** The owner dissolves the group; its conversation goes for every member. */
    public synchronized void destroyGroup(String groupId) throws HyphenateException {
        EMGroup group = getGroupFromServer(groupId);
        checkOwner(group);
        groups.remove(groupId);
        for (String member : group.getMembers()) {
            EMClient.getInstance().chatManager().removeConversation(member, groupId);
        }
    }

    public synchronized void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        EMGroup group = getGroupFromServer(groupId);
        checkOwner(group);
        if (!group.removeMember(username)) {
            throw new HyphenateException(602, username + " is not a member of group " + groupId);
        }
        EMClient.getInstance().chatManager().removeConversation(username, groupId);
    }

    private void checkOwner(EMGroup group) throws HyphenateException {
        if (!group.getOwner().equals(EMClient.getInstance().getCurrentUser())) {
            throw new HyphenateException(603, "only the owner may do this");
        }
    }

    synchronized void clear() {
        groups.clear();
    }
}
