package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;

/**
 * Opens the editor of a group folder (GroupFolderEditorActivity in edit mode). The editor answers
 * to onActivityResult with the request code and a "result" bundle whose "changed" tells whether
 * the folder was changed.
 */
public class GroupEditHelper {

    public static void startEdit(Activity activity, GroupId groupId, int requestCode, int from) {
        Group folder = new Group();
        folder.setId(groupId.getId());
        folder.setBbsid(groupId.getBbsId());
        folder.setIsFolder(groupId.getIsFolder());
        folder.setFolderId(groupId.getFolderId());
        Group loaded = GroupListFragment.findFolder(GroupManager.getInstance(activity).getGroupList(), groupId.getId());
        folder.setName(loaded == null ? null : loaded.getName());

        Intent intent = new Intent(activity, GroupFolderEditorActivity.class);
        Bundle args = new Bundle();
        args.putString(GroupFolderEditorActivity.OPTION_KEY, GroupFolderEditorActivity.EDIT_OPTION);
        args.putParcelable("folder", folder);
        args.putInt("from", from);
        intent.putExtra("args", args);
        activity.startActivityForResult(intent, requestCode);
    }
}
