package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;

/**
 * Conversation search: the chats the user can open, that is the group chats the user is in and
 * the persons in the contact database, narrowed by the keyword typed.
 */
public class ConversationListFragment extends SelectChatSearchFragment {

    @Override
    public void loadConversations() {
        conversationList.clear();
        ConversationManager manager = ConversationManager.getInstance(activity);
        for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
            ConversationInfo info = new ConversationInfo();
            info.setId(group.getGroupId());
            info.setTitle(manager.getGroupName(group));
            info.setListPic(manager.getGroupListPic(group, new ArrayList<String>()));
            info.setType(ConversationInfo.TYPE_CHAT_GOURP);
            conversationList.add(info);
        }
        for (ContactPersonInfo person : ContactPersonInfoDao.getInstance(activity).listAll()) {
            conversationList.add(manager.createConversation(person));
        }
    }
}
