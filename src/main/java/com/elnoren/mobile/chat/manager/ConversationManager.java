package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.hyphenate.chat.EMGroup;

import java.util.List;

/**
 * Builds conversation entries for people and chat groups from the contact database.
 */
public class ConversationManager {
    /** A group icon is composed of at most this many member avatars. */
    private static final int MAX_GROUP_PICS = 9;

    private static ConversationManager instance;

    private Context context;
    private ContactPersonInfoDao personDao;

    public static synchronized ConversationManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationManager(context.getApplicationContext());
        }
        return instance;
    }

    private ConversationManager(Context context) {
        this.context = context;
        this.personDao = ContactPersonInfoDao.getInstance(context);
    }

    /** A one-to-one conversation with the person; its id is the person's IM user name (uid). */
    public ConversationInfo createConversation(ContactPersonInfo person) {
        ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.setId(person.getUid());
        conversationInfo.setTitle(person.getShowName(context));
        conversationInfo.setPic(person.getPic());
        conversationInfo.setType(ConversationInfo.TYPE_CHAT_SINGLE);
        return conversationInfo;
    }

    /**
     * Adds to picList the avatars of the group's members known in the contact database, up to the
     * number a group icon shows, and returns it.
     */
    public List<String> getGroupListPic(EMGroup group, List<String> picList) {
        for (String member : group.getMembers()) {
            if (picList.size() >= MAX_GROUP_PICS) {
                break;
            }
            ContactPersonInfo person = personDao.getPersonByUid(member);
            picList.add(person != null && person.getPic() != null ? person.getPic() : "");
        }
        return picList;
    }

    /**
     * The group's own name, or else the names of its first members joined with "、".
     */
    public String getGroupName(EMGroup group) {
        if (!TextUtils.isEmpty(group.getGroupName())) {
            return group.getGroupName();
        }
        StringBuilder name = new StringBuilder();
        for (String member : group.getMembers()) {
            if (name.length() > 0) {
                name.append("、");
            }
            ContactPersonInfo person = personDao.getPersonByUid(member);
            name.append(person != null ? person.getShowName(context) : member);
            if (name.length() > 20) {
                break;
            }
        }
        return name.toString();
    }
}
