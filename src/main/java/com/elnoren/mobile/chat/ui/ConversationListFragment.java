package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageConstants;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ChatNotifyDisabledHelper;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.event.FolderListChangedEvent;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.contacts.friend.PersonInfoLoader;
import com.gartetor.common.GsonHelper;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Conversation search: the chats the user can open, that is the group chats the user is in,
 * the persons in the contact database and anyone else the user chats with, narrowed by the
 * keyword typed. Chats filed in a folder are shown inside the folder's row, which opens the folder.
 */
public class ConversationListFragment extends SelectChatSearchFragment implements EMMessageListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        EMClient.getInstance().chatManager().addMessageListener(this);
        // The folders and what is filed in them come from the server.
        ConversationFolderManager.getInstance(activity).refreshFolders();
    }

    /** The rows show each chat's unread count, which the picker rows (ConversationAdapter) zero. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) super.onCreateView(inflater, container, savedInstanceState);
        listView.setAdapter(new ConversationListAdapter(activity, shownList));
        return listView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        EMClient.getInstance().chatManager().removeMessageListener(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFolderListChanged(FolderListChangedEvent event) {
        reload();
    }

    /** A message that arrives while the list shows is listed at once (its chat's last message, unread count and place). */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    reload();
                }
            }
        });
    }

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
        Set<String> listed = new HashSet<String>(); // the contact table keeps a person once for each department he is in
        for (ContactPersonInfo person : ContactPersonInfoDao.getInstance(activity).listAll()) {
            if (listed.add(person.getUid())) {
                conversationList.add(manager.createConversation(person));
            }
        }
        // A one-to-one chat with someone not in the contacts is listed under the uid until their name is stored.
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            String uid = conversation.conversationId();
            if (!conversation.isGroup() && ContactPersonInfoDao.getInstance(activity).getPersonByUid(uid) == null) {
                ContactPersonInfo person = new ContactPersonInfo();
                person.setUid(uid);
                conversationList.add(manager.createConversation(person));
                PersonInfoLoader.getInstance(activity).loadPerson(uid, new PersonInfoLoader.PersonInfoCallback() {
                    @Override
                    public void onPersonLoaded(ContactPersonInfo personInfo) {
                        reload();
                    }
                });
            }
        }
        ConversationFolderManager folderManager = ConversationFolderManager.getInstance(activity);
        folderManager.buildFolderCaches();
        // a muted chat adds nothing to its folder's unread count (ConversationFolderManager.addInfoToCache)
        List<String> muted = ChatNotifyDisabledHelper.loadUsersOfNotificationDisabled(activity);
        muted.addAll(ChatNotifyDisabledHelper.loadGroupsOfNotificationDisabledNew(activity));
        for (Iterator<ConversationInfo> it = conversationList.iterator(); it.hasNext(); ) {
            // A folder's row sums the unread counts of the chats filed in it.
            ConversationInfo info = it.next();
            showChatState(activity, info);
            info.setNoDisturbing(muted.contains(info.getId()));
        }
        // newest chat first, as the first-commit ConversationSortItem orders them; chats without messages keep their place below
        Collections.sort(conversationList, new Comparator<ConversationInfo>() {
            @Override
            public int compare(ConversationInfo a, ConversationInfo b) {
                return Long.compare(b.getLastMsgTime(), a.getLastMsgTime());
            }
        });
        for (Iterator<ConversationInfo> it = conversationList.iterator(); it.hasNext(); ) {
            if (folderManager.addConversationToFolder(it.next())) { // filed in this order, so a folder lists its chats newest first too
                it.remove();
            }
        }
        conversationList.addAll(0, folderManager.getFolderConversations());
    }

    /** A chat's row (here and in a folder) shows its unread count and its last message with its time, as the IM store has them now. */
    static void showChatState(Context activity, ConversationInfo info) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(info.getId());
        info.setUnReadCount(conversation != null ? conversation.getUnreadMsgCount() : 0);
        EMMessage last = conversation != null ? conversation.getLastMessage() : null;
        if (last != null) {
            info.setLastMsgTime(last.getMsgTime());
            String tip = last.getStringAttribute(ChatMessageConstants.CHAT_MESSAGE_TIP, null);
            if (tip != null) { // a tip carries its text in the attribute, as the chat's rows read it
                info.setContent(new SpannableString(GsonHelper.getInstance().fromJson(tip, ChatMessageTip.class).createMsg(activity)));
            } else if (last.getBody() instanceof EMTextMessageBody) {
                String text = ((EMTextMessageBody) last.getBody()).getMessage();
                info.setContent(SmileUtils.getSmiledText(activity, text, true));
            } else if (last.getBody() instanceof EMImageMessageBody) {
                info.setContent(new SpannableString("[图片]")); // as the first-commit GroupDynamicItemView names a picture without text
            } else if (last.getBody() instanceof EMVoiceMessageBody) {
                info.setContent(new SpannableString(activity.getString(R.string.chat_voice_message, ((EMVoiceMessageBody) last.getBody()).getLength())));
            }
        }
    }
}
