package com.elnoren.mobile.group;

/**
 * Builds the "groupInfo4Res" argument that opens the discussion group of a book resource in
 * TopicListActivity; the group types follow the resource types 1, 2 and 3.
 */
public class GroupResourceUtil {

    public static final String GROUP_TYPE_PRIMARY = "1";
    public static final String GROUP_TYPE_SECONDARY = "2";
    public static final String GROUP_TYPE_TERTIARY = "3";

    public static String buildGroupInfo(String id, String type, String title) {
        return GroupResourceHelper.buildGroupInfo(id, type, title);
    }
}
