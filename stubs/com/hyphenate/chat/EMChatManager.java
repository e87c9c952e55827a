// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.chat.EMChatManager.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The local IM client keeps every conversation in memory, for each user that signed in on it. A message sent is
 * stored in the sender's conversation with its receiver (the user or the group it is addressed to), a received copy
 * goes into the conversation of the receiver (each other member of a group) with the sender, all at once under this
 * manager's lock (the members are asked before it: the group manager takes it inside its own), the message is marked
 * SUCCESS and handed to the registered message listeners; the sender's status callback is then told. A command message is handed to the listeners only. Sending runs on the client's own thread and takes a
 * short while (TRANSFER_MILLIS), as it does with a server in between: callers such as ChatSender start waiting for
 * the callback only after sendMessage has returned.
 */
public class EMChatManager {
    private static final long TRANSFER_MILLIS = 20;

    private final Map<String, Map<String, EMConversation>> userConversations = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();
    private final ExecutorService sendThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "hyphenate-send");
            t.setDaemon(true);
            return t;
        }
    });

    EMChatManager() {
    }

    /** The conversation with this user or group, or null if no message was stored in it yet. */
    public synchronized EMConversation getConversation(String id) {
        return conversationsOf(EMClient.getInstance().getCurrentUser()).get(id);
    }

    /** The signed-in user's conversations by their user or group id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new HashMap<String, EMConversation>(conversationsOf(EMClient.getInstance().getCurrentUser()));
    }

    /** The unread messages of all the signed-in user's conversations. */
    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversationsOf(EMClient.getInstance().getCurrentUser()).values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** Stores a message in its conversation without sending it. */
    public void saveMessage(EMMessage message) {
        conversationOf(EMClient.getInstance().getCurrentUser(), message).insertMessage(message);
    }

    public void sendMessage(final EMMessage message) {
        message.setStatus(EMMessage.Status.INPROGRESS);
        sendThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(TRANSFER_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                deliver(message);
            }
        });
    }

    private void deliver(EMMessage message) {
        EMCallBack callback = message.messageStatusCallback;
        if (message.getTo() == null) {
            message.setStatus(EMMessage.Status.FAIL);
            if (callback != null) {
                callback.onError(208, "message has no receiver");
            }
            return;
        }
        boolean command = message.getType() == EMMessage.Type.CMD;
        if (!command) {
            List<String> receivers = receiversOf(message);
            synchronized (this) {
                conversationOf(message.getFrom(), message).insertMessage(message);
                for (String receiver : receivers) {
                    EMMessage copy = message.receivedCopy();
                    copy.setStatus(EMMessage.Status.SUCCESS);
                    conversationOf(receiver, copy).insertMessage(copy);
                }
            }
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        List<EMMessage> delivered = new ArrayList<EMMessage>();
        delivered.add(message);
        for (EMMessageListener listener : messageListeners) {
            if (command) {
                listener.onCmdMessageReceived(delivered);
            } else {
                listener.onMessageReceived(delivered);
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * The picture of an image message is its local file, so the thumbnail is there when that file exists.
     * The message status and its status callback report the outcome.
     */
    public void downloadThumbnail(final EMMessage message) {
        sendThread.execute(new Runnable() {
            @Override
            public void run() {
                EMCallBack callback = message.messageStatusCallback;
                EMMessageBody body = message.getBody();
                boolean present = body instanceof EMImageMessageBody
                        && ((EMImageMessageBody) body).getLocalUrl() != null
                        && new File(((EMImageMessageBody) body).getLocalUrl()).exists();
                if (present) {
                    message.setStatus(EMMessage.Status.SUCCESS);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    message.setStatus(EMMessage.Status.FAIL);
                    if (callback != null) {
                        callback.onError(400, "thumbnail not found");
                    }
                }
            }
        });
    }

    /** The user the message is addressed to, or the group's members other than the sender. */
    private List<String> receiversOf(EMMessage message) {
        List<String> receivers = new ArrayList<String>();
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            receivers.add(message.getTo());
        } else {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(message.getTo());
            if (group != null) {
                receivers.addAll(group.getMembers());
            }
        }
        receivers.remove(message.getFrom());
        return receivers;
    }

    private synchronized Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> conversations = userConversations.get(user);
        if (conversations == null) {
            conversations = new HashMap<String, EMConversation>();
            userConversations.put(user, conversations);
        }
        return conversations;
    }

    private synchronized EMConversation conversationOf(String user, EMMessage message) {
        String id = message.conversationId();
        Map<String, EMConversation> conversations = conversationsOf(user);
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id, message.getChatType() != EMMessage.ChatType.Chat);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** The user's conversation with the group, which the SDK deletes (its default) when the user leaves the group, is removed from it or it is dissolved. */
    synchronized void removeConversation(String user, String groupId) {
        conversationsOf(user).remove(groupId);
    }

    synchronized void clear() {
        userConversations.clear();
        messageListeners.clear();
    }
}
