/*
 * Keeps an ordered list of user id strings for each group id and stores all of them as one JSON
 * string in preferences. The list is loaded once into a static field when the singleton is first
 * built. Every change rewrites the whole list through saveGroups. getAtMeList returns the stored
 * list object itself, which is how removeAtMe can edit it in place before saving.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.util.PreferenceUtil;
import com.gartetor.common.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AtMeManager extends ContextHolder {
    private static AtMeManager instance;

    /**
     * Static, so it is filled only while still null and then shared for the life of the process.
     */
    private static List<AtMeGroup> groups;

    private static final String storageKey = "AtMeChatGroups";

    private AtMeManager(Context context) {
        super(context);
        loadGroups();
    }

    public static AtMeManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so an Activity passed in is
            // not held by the singleton.
            instance = new AtMeManager(context.getApplicationContext());
        }
        return instance;
    }

    private void loadGroups() {
        if (groups == null) {
            groups = new ArrayList<AtMeGroup>();
            // A missing or empty stored value leaves the list empty. Gson rebuilds entries from
            // the TypeToken's generic list type, and a null parse result adds nothing.
            String s = PreferenceUtil.getString3(context, storageKey, "");
            if (!TextUtils.isEmpty(s)) {
                Type type = new TypeToken<ArrayList<AtMeGroup>>() {
                }.getType();
                List<AtMeGroup> list = GsonHelper.getInstance().fromJson(s, type);
                if (list != null) {
                    groups.addAll(list);
                }
            }

        }
    }

    /**
     * Returns the earliest-added id for the group. Returns null when gid is empty or unknown, or
     * when the group's list is empty.
     */
    public String getFirstAtMe(String gid) {
        List<String> atMeList = getAtMeList(gid);
        String atMe;
        if (atMeList != null && !atMeList.isEmpty()) {
            atMe = atMeList.get(0);
        } else {
            atMe = null;
        }
        return atMe;
    }

    public List<String> getAtMeList(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return null;
        }
        // The first entry with a matching id wins. Null entries that came back from storage are
        // skipped.
        for (AtMeGroup group : groups) {
            if (group == null) {
                continue;
            }
            if (gid.equals(group.getGroupId())) {
                return group.getMembers();
            }
        }
        return null;
    }

    public synchronized void addAtMe(String gid, String userId) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        // If the group already exists, userId is appended without a duplicate check, so adding
        // "u1" twice leaves ["u1", "u1"]. Otherwise a new group is created and appended. Both
        // paths save at once.
        for (AtMeGroup group : groups) {
            if (group == null) {
                continue;
            }
            if (gid.equals(group.getGroupId())) {
                group.addMember(userId);
                saveGroups();
                return;
            }
        }
        AtMeGroup group = new AtMeGroup();
        group.setGroupId(gid);
        group.addMember(userId);
        groups.add(group);
        saveGroups();
    }

    public synchronized void removeGroup(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        for (AtMeGroup group : groups) {
            if (group == null) {
                continue;
            }
            if (gid.equals(group.getGroupId())) {
                // Removing inside the for-each loop is only possible because the method returns
                // right after, before the iterator moves on.
                groups.remove(group);
                saveGroups();
                return;
            }
        }
    }

    /**
     * Removes only the first matching occurrence. For example, [a, b, a] with userId a becomes [b,
     * a] and the method returns true. It returns false when gid or userId is empty, or when the
     * group is absent or has no entries.
     */
    public boolean removeAtMe(String gid, String userId) {
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(userId)) {
            return false;
        }
        List<String> atMeList = getAtMeList(gid);
        if (atMeList == null || atMeList.isEmpty()) {
            return false;
        }
        for (int i = 0; i< atMeList.size(); i++) {
            if (userId.equals(atMeList.get(i))) {
                // Changes the list the group object owns, which is why the saveGroups call that
                // follows writes the removal.
                atMeList.remove(i);
                saveGroups();
                return true;
            }
        }
        return false;
    }

    /**
     * Serializes every group on each call, so the cost grows with the number of stored groups.
     */
    public void saveGroups() {
        String s = GsonHelper.getInstance().toJson(groups);
        PreferenceUtil.putValue(context, storageKey, s);
    }

    private class AtMeGroup {
        private String groupId;

        // older stored data kept a single member here
        private String legacyMember;

        private List<String> members;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void addMember(String member) {
            if (members == null) {
                members = new ArrayList<>();
            }
            getMembers().add(member);
        }

        /**
         * Moves legacyMember into the list only when the list is empty, then clears it. The next
         * save then stores only the list form. Because addMember also goes through here, a legacy
         * value is kept ahead of a newly added member.
         */
        public List<String> getMembers() {
            if (members == null) {
                members = new ArrayList<>();
            }
            if (members.isEmpty() && !TextUtils.isEmpty(legacyMember)) {
                members.add(legacyMember);
                legacyMember = null;
            }
            return members;
        }

        public void setMembers(List<String> members) {
            this.members = members;
        }
    }
}
