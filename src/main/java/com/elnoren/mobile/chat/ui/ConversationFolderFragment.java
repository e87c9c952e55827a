package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.manager.ConversationFolderManager;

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
        conversationList.addAll(folderCache.conversionInfoList);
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
