/*
 * Fills the inherited conversationList with one group entry for each group the IM client holds
 * locally. Each entry gets its title and icon from ConversationManager.
 */
package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;

/**
 * The group chats the user is in, from the contacts screen; tapping one opens it.
 */
public class ChatGroupSearchFragment extends SelectChatSearchFragment {

    @Override
    public void loadConversations() {
        // Clearing first keeps repeated loads from listing the same group twice.
        conversationList.clear();
        ConversationManager manager = ConversationManager.getInstance(activity);
        for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
            ConversationInfo info = new ConversationInfo();
            info.setId(group.getGroupId());
            info.setTitle(manager.getGroupName(group));
            // Each group gets its own new list, because getGroupListPic appends to the list it is
            // given and stops at nine pictures.
            info.setListPic(manager.getGroupListPic(group, new ArrayList<String>()));
            info.setType(ConversationInfo.TYPE_CHAT_GOURP);
            conversationList.add(info);
        }
    }
}
