package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each newly loaded group list (see GroupManager) on to the listeners that web pages and
 * other screens without a Context register here.
 */
public class GroupBranchManager {

    public interface GroupListener {
        void onGroupsLoaded(List<Group> groups);
    }

    private static final GroupBranchManager instance = new GroupBranchManager();

    private final List<GroupListener> listeners = new ArrayList<GroupListener>();

    public static GroupBranchManager getInstance() {
        return instance;
    }

    public void addListener(GroupListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes every listener.
     */
    public void clear() {
        listeners.clear();
    }

    void notifyGroupsLoaded(List<Group> groups) {
        for (GroupListener listener : new ArrayList<GroupListener>(listeners)) {
            listener.onGroupsLoaded(groups);
        }
    }
}
