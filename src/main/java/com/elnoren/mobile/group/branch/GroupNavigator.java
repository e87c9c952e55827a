package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicListActivity;

/**
 * Opens a group: its topic list (TopicListActivity) with the group as the "groupInfo" argument.
 * A group known only by id gets a Group with id, bbsid and name; without a name the list takes it from its loaded topics.
 */
public class GroupNavigator {

    public static Intent buildGroupIntent(Context context, String groupId, String bbsid, String name) {
        Group group = new Group();
        group.setId(groupId);
        group.setBbsid(bbsid);
        group.setName(name);
        return buildGroupIntent(context, group);
    }

    private static Intent buildGroupIntent(Context context, Group group) {
        Intent intent = new Intent(context, TopicListActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        intent.putExtras(args);
        return intent;
    }

    public static void openGroup(Activity activity, String groupId, String bbsid, String name) {
        activity.startActivity(buildGroupIntent(activity, groupId, bbsid, name));
    }

    /**
     * Same as openGroup.
     */
    public static void open(Activity activity, String groupId, String bbsid, String name) {
        openGroup(activity, groupId, bbsid, name);
    }

    public static void openGroupDetail(Activity activity, Group group) {
        activity.startActivity(buildGroupIntent(activity, group));
    }

    /**
     * Opens the group for its resources; "from" tells the list where it was opened from.
     */
    public static void openGroupRes(Activity activity, String groupId, String bbsid, int from) {
        Intent intent = buildGroupIntent(activity, groupId, bbsid, null);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /**
     * How many folders the group lies in: 0 for a group (or folder) at the top of the list.
     */
    public static int getFolderLevel(Group group) {
        int level = 0;
        Group parent = group.getParent();
        while (parent != null) {
            level++;
            parent = parent.getParent();
        }
        return level;
    }
}
