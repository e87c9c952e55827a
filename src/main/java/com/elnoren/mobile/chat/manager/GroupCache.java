/*
 * Keeps an in-memory map from group id to GroupItem, built from the chat SDK's groups. The map is
 * filled lazily: the first read, or a put before any load, rebuilds it from the SDK's full group
 * list. Later lookups that miss fetch the single group from the SDK and cache it.
 */
package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.chat.bean.GroupItem;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GroupCache {

    private static GroupCache instance = null;
    /**
     * Null until the first load. loadAllGroups builds a new map and then assigns it, so readers
     * see either the old map or the complete new one.
     */
    private ConcurrentMap<String, GroupItem> groupsById;

    private GroupCache() {
    }

    public static GroupCache getInstance() {
        if (instance == null) {
            instance = new GroupCache();
        }
        return instance;
    }

    public void loadAllGroups() {
        ConcurrentHashMap<String, GroupItem> group2Ts = new ConcurrentHashMap<String, GroupItem>();
        List<EMGroup> emGroups = EMClient.getInstance().groupManager().getAllGroups();
        if (emGroups != null) {
            for (EMGroup emGroup : emGroups) {
                GroupItem gt = new GroupItem(emGroup);
                group2Ts.put(gt.getGroupId(), gt);
            }
        }
        groupsById = group2Ts;
    }

    public void refreshGroup(String groupId) {
        EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(groupId);
        if (emGroup != null) {
            cacheGroup(emGroup);
        }
    }

    public void cacheGroup(EMGroup emGroup) {
        if (emGroup == null) {
            return;
        }
        GroupItem gt = new GroupItem(emGroup);
        putGroup(gt);
    }

    public void putGroup(GroupItem groupItem) {
        // Before the first load, the given item is not stored; the map is built from the SDK's
        // group list instead.
        if (groupsById == null) {
            loadAllGroups();
            return;
        }
        if (groupItem == null || groupItem.getGroup() == null) {
            return;
        }
        groupsById.put(groupItem.getGroupId(), groupItem);
    }

    public List<GroupItem> getGroups() {
        if (groupsById == null) {
            loadAllGroups();
        }
        // Returns a copy of the values in the map's iteration order.
        return new ArrayList<GroupItem>(groupsById.values());
    }

    public GroupItem getGroupItem(String groupId) {
        if (groupsById == null) {
            loadAllGroups();
        }
        GroupItem groupItem = groupsById.get(groupId);
        // A miss asks the SDK for that single group and caches it; a group the SDK does not know
        // returns null and is not cached.
        if (groupItem == null) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
            if (group != null) {
                groupItem = new GroupItem(group);
                groupsById.put(groupItem.getGroupId(), groupItem);
            }
        }
        return groupItem;
    }

}
