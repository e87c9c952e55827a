package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.search.SearchPanel;
import com.elnoren.mobile.search.SearchStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A searchable list of chats. Subclasses fill conversationList in loadConversations; a keyword
 * narrows the list to the chats whose name contains it, and tapping a chat opens it.
 */
public abstract class SelectChatSearchFragment extends BaseFragment implements SearchPanel {
    protected Activity activity;
    protected ArrayList<ConversationInfo> conversationList = new ArrayList<ConversationInfo>();
    protected ConversationAdapter listAdapter;

    protected final List<ConversationInfo> shownList = new ArrayList<ConversationInfo>();
    private SearchStateListener stateListener;
    private String keyword;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(activity);
        listAdapter = new ConversationAdapter(activity, shownList);
        listAdapter.setShowActions(false);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openConversation((ConversationInfo) parent.getItemAtPosition(position));
            }
        });
        return listView;
    }

    /** Loaded each time the list shows, so a chat read meanwhile no longer counts unread messages. */
    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    /** Loads the chats again and shows those that match the keyword. */
    protected void reload() {
        loadConversations();
        showMatches();
    }

    /** Fills conversationList with the chats to choose from. */
    public abstract void loadConversations();

    private void showMatches() {
        shownList.clear();
        for (ConversationInfo conversation : conversationList) {
            if (TextUtils.isEmpty(keyword) || matches(conversation)) {
                shownList.add(conversation);
            }
        }
        if (getView() != null) {
            ((BaseAdapter) ((ListView) getView()).getAdapter()).notifyDataSetChanged();
        }
    }

    /** A chat whose name contains the keyword; a folder's row also when a chat filed in it does. */
    private boolean matches(ConversationInfo conversation) {
        if (conversation.getTitle() != null && conversation.getTitle().contains(keyword)) {
            return true;
        }
        if (conversation.getTagObj() instanceof ConversationFolderManager.FolderCache
                && ((ConversationFolderManager.FolderCache) conversation.getTagObj()).conversionInfoList != null) {
            for (ConversationInfo filed : ((ConversationFolderManager.FolderCache) conversation.getTagObj()).conversionInfoList) {
                if (matches(filed)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the chat screen of a one-to-one chat, a group chat or a course chat; a folder row
     * (its FolderCache rides along as the tag) opens the folder's list.
     */
    protected void openConversation(ConversationInfo conversation) {
        Intent intent;
        if (conversation.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
            intent = new Intent(activity, ConversationFolderFragment.class);
            intent.putExtra("folderCache", conversation.getTagObj());
            startFragment(intent);
            return;
        } else if (conversation.getType() == ConversationInfo.TYPE_CHAT_COURSE) {
            intent = new Intent(activity, CourseChatActivity.class);
            intent.putExtra("chatCourseInfo", conversation.getChatCourseInfo());
            intent.putExtra("imGroupName", conversation.getId());
        } else if (conversation.getType() == ConversationInfo.TYPE_CHAT_GOURP) {
            intent = new Intent(activity, ChattingActivity.class);
            intent.putExtra("imGroupName", conversation.getId());
        } else if (conversation.getType() == ConversationInfo.TYPE_CHAT_SINGLE) {
            intent = new Intent(activity, ChattingActivity.class);
            intent.putExtra("imUsername", conversation.getId());
        } else {
            return;
        }
        startActivity(intent);
    }

    @Override
    public void setListener(SearchStateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void reset() {
        keyword = null;
        showMatches();
        if (stateListener != null) {
            stateListener.onReset();
        }
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        showMatches();
        if (getView() != null) { // a new search's chats from the first, not where the last one was scrolled
            ((ListView) getView()).setSelection(0);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public boolean canGoBack() {
        return true;
    }
}
