/*
 * Persists three independent id lists through the inherited FileStore getString and putString.
 * Each list is stored as one comma-joined string under its own key. Load and save for the same
 * list use the same key. The two group lists use separate keys, so saving one never changes the
 * other.
 */
package com.elnoren.mobile.chat;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.database.FileStore;

import java.util.ArrayList;
import java.util.List;

public class ChatNotifyDisabledHelper extends FileStore {

    public static List<String> loadUsersOfNotificationDisabled(Context context) {
        return splitIds(getString(context, "UsersOfNotificationDisabled"));
    }

    public static List<String> loadGroupsOfNotificationDisabled(Context context) {
        return splitIds(getString(context, "GroupsOfNotificationDisabled"));
    }

    public static List<String> loadGroupsOfNotificationDisabledNew(Context context) {
        return splitIds(getString(context, "GroupsOfNotificationDisabledNew"));
    }


    public static void saveUsersOfNotificationDisabled(Context context, List<String> ids) {
        putString(context, "UsersOfNotificationDisabled", joinIds(ids));
    }

    public static void saveGroupsOfNotificationDisabled(Context context, List<String> ids) {
        putString(context, "GroupsOfNotificationDisabled", joinIds(ids));
    }

    public static void saveGroupsOfNotificationDisabledNew(Context context, List<String> ids) {
        putString(context, "GroupsOfNotificationDisabledNew", joinIds(ids));
    }


    /**
     * Null and empty lists both become "". Otherwise each id gets a trailing comma, and the last
     * comma is then deleted. For example, ["a","b"] builds "a,b," and returns "a,b".
     */
    private static String joinIds(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            builder.append(id);
            builder.append(",");
        }
        return builder.deleteCharAt(builder.length() - 1).toString();
    }

    /**
     * Empty pieces are dropped. So "" yields an empty list rather than [""], and "a,,b" yields [a,
     * b].
     */
    private static List<String> splitIds(String ids) {
        String[] parts = ids.split(",");
        List<String> result = new ArrayList<>();
        for (String id : parts) {
            if (!TextUtils.isEmpty(id))
            result.add(id);
        }
        return result;
    }
}
