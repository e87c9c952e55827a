/*
 * Remembers, per tag, the id of the folder last picked as a move target, with a separate namespace
 * for group moves, by storing longs through FileStore under a key made from a prefix and the tag.
 */
package com.elnoren.mobile.resource.db;

import android.content.Context;

import com.elnoren.mobile.database.FileStore;

public class LastMoveFolderPrefs extends FileStore {
    /*
     * 最后移动到的目录
     * */

    public final static String lastMoveFolderKey = "lastMoveFolderId";
    public final static String groupLastMoveFolderKey = "groupLastMoveFolderId";

    public static void setLastMoveFolderId(Context context, String tag, long cfid) {
        // For tag "a" the key is lastMoveFolderId_a, while the group variant uses
        // groupLastMoveFolderId_a, so the two cannot collide.
        putLong(context, "lastMoveFolderId_" + tag, cfid);
    }

    public static long getLastMoveFolderId(Context context, String tag, long defaultValue) {
        return getLong(context, "lastMoveFolderId_" + tag, defaultValue);
    }

    //分组最后移动到的目录
    public static void setGroupLastMoveFolderId(Context context, String tag, long cfid) {
        putLong(context, "groupLastMoveFolderId_" + tag, cfid);
    }

    public static long getGroupLastMoveFolderId(Context context, String tag, long defaultValue) {
        return getLong(context, "groupLastMoveFolderId_" + tag, defaultValue);
    }

}
