package com.elnoren.mobile.chat.manager;

import android.text.TextUtils;

import com.elnoren.core.CoreApplication;
import com.elnoren.mobile.chat.bean.ChatGroupHelp;
import com.elnoren.mobile.chat.dao.ChatGroupDao;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

/**
 * Group and local-message helpers over the IM client: the local copy of a group, the server copy,
 * and the member list kept in the chat database's ChatGroupInfo table.
 */
public class ChatGroupHelper {

    /** The group as the IM client keeps it locally, or null. */
    public static EMGroup getGroup(String groupId) {
        return EMClient.getInstance().groupManager().getGroup(groupId);
    }

    public static EMGroup getGroupById(String groupId) {
        return getGroup(groupId);
    }

    /** The group as the IM server has it now. */
    public static EMGroup fetchGroup(String groupId) throws HyphenateException {
        return EMClient.getInstance().groupManager().getGroupFromServer(groupId);
    }

    public static EMGroup fetchGroupById(String groupId) throws HyphenateException {
        return fetchGroup(groupId);
    }

    /** Stores the group's member list in the ChatGroupInfo table. */
    public static void saveGroup(EMGroup group) {
        if (group == null) {
            return;
        }
        ChatGroupHelp help = new ChatGroupHelp();
        help.setId(group.getGroupId());
        help.setMembers(TextUtils.join(",", group.getMembers()));
        help.setMembersSize(group.getMemberCount());
        ChatGroupDao.getInstance(CoreApplication.getAppContext()).saveChatGroup(help);
    }

    /** Re-reads the group's member list into the ChatGroupInfo table. */
    public static void refreshGroup(EMGroup group) {
        saveGroup(group);
    }

    /**
     * A muted group lets only its owner post. The IM group carries no mute flag of its own here,
     * so no group is muted.
     */
    public static boolean isMuted(EMGroup group) {
        return false;
    }

    /** Keeps a message in its conversation locally without sending it. */
    public static void saveMessage(EMMessage message) {
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    public static void insertMessage(EMMessage message) {
        EMClient.getInstance().chatManager().saveMessage(message);
    }
}
