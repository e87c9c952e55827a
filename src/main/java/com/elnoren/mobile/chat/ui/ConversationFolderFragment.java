package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.List;

/**
 * Lists the conversations stored in one folder, passed through the folderCache argument.
 */
public class ConversationFolderFragment extends SelectChatSearchFragment {
    private ConversationFolderManager.FolderCache folderCache;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        folderCache = (ConversationFolderManager.FolderCache) getArguments().getParcelable("folderCache");
    }

    @Override
    public void loadConversations() {
        // The list is cleared and refilled so repeated loads never add duplicates.
        conversationList.clear();
        List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
        ConversationFolderManager manager = ConversationFolderManager.getInstance(activity);
        for (ConversationInfo info : folderCache.conversionInfoList) {
            // a chat moved out of the folder, or a group chat left or dissolved, since the folder was opened is listed no more
            boolean joined = info.getType() != ConversationInfo.TYPE_CHAT_GOURP;
            for (EMGroup group : groups) {
                joined |= group.getGroupId().equals(info.getId());
            }
            if (joined && TextUtils.equals(folderCache.folder.getId(), manager.getFolderIdOf(info))) {
                conversationList.add(info);
            }
        }
        listAdapter.setConversations(conversationList);
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = activity.getIntent();
        // Back reports a cancel to the caller; returning false lets normal back handling go on.
        activity.setResult(Activity.RESULT_CANCELED, intent);
        return false;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }
}
