package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.Collections;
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

    /** Opened from the conversation list's folder row: its chats' rows show what the list's rows show, their unread counts too. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) super.onCreateView(inflater, container, savedInstanceState);
        listView.setAdapter(new ConversationListAdapter(activity, shownList));
        return listView;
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
                if (!joined && group.getGroupId().equals(info.getId())) {
                    joined = true;
                    info.setTitle(ConversationManager.getInstance(activity).getGroupName(group)); // renamed since the folder was opened
                }
            }
            if (joined && TextUtils.equals(folderCache.folder.getId(), manager.getFolderIdOf(info))) {
                ConversationListFragment.showChatState(activity, info); // read, or written in, since the folder was opened
                conversationList.add(info);
            }
        }
        // newest chat first, as the conversation list orders them, also after a chat was written in since the folder was opened
        Collections.sort(conversationList, (a, b) -> Long.compare(b.getLastMsgTime(), a.getLastMsgTime()));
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
