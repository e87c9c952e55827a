package com.elnoren.mobile.chat.util;

import android.content.Context;

import com.elnoren.mobile.chat.ChatNotifyDisabledHelper;

import java.util.List;

/**
 * Turns "do not disturb" on or off for one chat (user) or one group, in the id lists kept by
 * {@link ChatNotifyDisabledHelper}.
 */
public class NoDisturbUtil {

    public static void setChatNoDisturb(Context context, String userId) {
        List<String> ids = ChatNotifyDisabledHelper.loadUsersOfNotificationDisabled(context);
        if (!ids.contains(userId)) {
            ids.add(userId);
            ChatNotifyDisabledHelper.saveUsersOfNotificationDisabled(context, ids);
        }
    }

    public static void clearChatNoDisturb(Context context, String userId) {
        List<String> ids = ChatNotifyDisabledHelper.loadUsersOfNotificationDisabled(context);
        if (ids.remove(userId)) {
            ChatNotifyDisabledHelper.saveUsersOfNotificationDisabled(context, ids);
        }
    }

    public static void setGroupNoDisturb(Context context, String groupId) {
        List<String> ids = ChatNotifyDisabledHelper.loadGroupsOfNotificationDisabledNew(context);
        if (!ids.contains(groupId)) {
            ids.add(groupId);
            ChatNotifyDisabledHelper.saveGroupsOfNotificationDisabledNew(context, ids);
        }
    }

    public static void clearGroupNoDisturb(Context context, String groupId) {
        List<String> ids = ChatNotifyDisabledHelper.loadGroupsOfNotificationDisabledNew(context);
        if (ids.remove(groupId)) {
            ChatNotifyDisabledHelper.saveGroupsOfNotificationDisabledNew(context, ids);
        }
    }
}
