/*
 * Sends chat messages and attachments through ChatMessageSender to one or more target
 * conversations. The set methods replace the target list with a single conversation, while the add
 * methods append to it. The three batch methods snapshot that list and run an AsyncTask on a
 * shared executor. Before sending, each task checks every group or course target for a mute on
 * non-owners, and every single-chat target for being the user's own uid. With one target, a failed
 * check ends the task with its result code; with several, that target is skipped. The final code
 * reaches the TaskCallback through AsyncTask's onPostExecute.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils3;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

public class ChatSender extends ContextHolder {

    // 已发送完成
    public static final int RESULT_SUCCESS = 1;
    // 发送失败
    public static final int RESULT_FAILED = 2;
    // 如果是群聊讨论组, 禁止发话了
    public static final int RESULT_NO_PERMISSION = 6;
    // 单个会话时不能发送给自己
    public static final int RESULT_BLOCKED = 7;

    /**
     * Does the actual delivery; the send methods here only work out whether the target is a group
     * chat.
     */
    private ChatMessageSender sender;
    private ConversationManager conversationManager;
    /**
     * Targets for the batch sends; getConversation returns the first one, or null when empty.
     */
    private List<ConversationInfo> conversations;
    /**
     * Static, so every ChatSender queues its batch tasks on the same executor from ChatExecutors.
     */
    private static Executor executor = ChatExecutors.getExecutor();

    public ChatSender(Context context) {
        super(context);
        this.sender = new ChatMessageSender(context);
        this.conversationManager = ConversationManager.getInstance(context);
        this.conversations = new ArrayList<ConversationInfo>();
    }

    public void setConversation(ConversationInfo conversationInfo) {
        this.conversations.clear();
        this.conversations.add(conversationInfo);
    }

    public void setGroupConversation(EMGroup group) {
        ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.setListPic(conversationManager.getGroupListPic(group, new ArrayList()));
        conversationInfo.setTitle(conversationManager.getGroupName(group));
        conversationInfo.setId(group.getGroupId());
        conversationInfo.setType(ConversationInfo.TYPE_CHAT_GOURP);
        this.conversations.clear();
        this.conversations.add(conversationInfo);
    }

    /**
     * Appends without clearing, typed as a group chat with only its id set, so it can be combined
     * with the existing targets for a multi-target send.
     */
    public void addConversation(String chatId) {
        ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.setId(chatId);
        conversationInfo.setType(ConversationInfo.TYPE_CHAT_GOURP);
        this.conversations.add(conversationInfo);
    }

    public void addConversations(List<ConversationInfo> conversationInfos) {
        this.conversations.addAll(conversationInfos);
    }

    public void setPersonConversation(ContactPersonInfo contactPersonInfo) {
        ConversationInfo conversationInfo = conversationManager.createConversation(contactPersonInfo);
        this.conversations.clear();
        this.conversations.add(conversationInfo);
    }

    public ConversationInfo getConversation() {
        return this.conversations.isEmpty() ? null : this.conversations.get(0);
    }

    /**
     * 发送附件
     */
    public boolean sendAttachment(Attachment attachment, ConversationInfo conversationInfo) {
        // Group and course conversations both go out as group messages; any other type is sent as
        // a single chat.
        boolean isGroup = conversationInfo.getType() == ConversationInfo.TYPE_CHAT_GOURP ||
                conversationInfo.getType() == ConversationInfo.TYPE_CHAT_COURSE;
        return sender.sendAttachment(conversationInfo.getId(), isGroup, attachment);
    }

    public boolean sendMessage(EMMessage emMessage, ConversationInfo conversationInfo) {
        return sendMessage(emMessage, conversationInfo, null);
    }

    public boolean sendMessage(EMMessage emMessage, ConversationInfo conversationInfo, EMCallBack emCallBack) {
        boolean isGroup = conversationInfo.getType() == ConversationInfo.TYPE_CHAT_GOURP ||
                conversationInfo.getType() == ConversationInfo.TYPE_CHAT_COURSE;
        return sender.sendMessageWithCallback(conversationInfo.getId(), isGroup, emMessage, emCallBack);
    }

    /**
     * Returns false only for a null or empty list. True means the task was started, not that
     * anything was sent; the outcome arrives later through the callback.
     */
    public boolean sendMessages(final List<ChatMessageBody> messages, final TaskCallback callback) {
        if (messages == null || messages.isEmpty()) {
            return false;
        }

        // The snapshot keeps later set or add calls from changing the targets of a running task.
        final List<ConversationInfo> targets = new ArrayList<ConversationInfo>(this.conversations);
        new AsyncTask<Void, Boolean, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                notifyResult(integer);
            }

            // Runs on the executor thread; each send below blocks it until the SDK callback fires.
            protected Integer runInBackground(Void... params) {
                final boolean multi;
                // With one target, a failed check returns its code at once. With more, the target
                // is skipped, and the result reflects only the sends actually tried.
                if (targets.size() > 1) {
                    multi = true;
                } else {
                    multi = false;
                }

                String uid = ApiUrls.getUid(context);
                boolean allSuccess = true;

                for (final ConversationInfo target : targets) {

                    // 如果是群聊讨论组, 检查能否发话
                    if (target.getType() == ConversationInfo.TYPE_CHAT_GOURP || target.getType() == ConversationInfo.TYPE_CHAT_COURSE) {
                        try {
                            // The server copy is tried first, with a fallback to the local group
                            // only when fetchGroup returns null. If fetchGroup throws, the target
                            // fails on its own or is skipped in a multi-target send.
                            EMGroup group = ChatGroupHelper.fetchGroup(target.getId());
                            if (group == null) {
                                group = ChatGroupHelper.getGroup(target.getId());
                            }
                            // The owner can always send and others are blocked only when the group
                            // is muted. A group found nowhere is not blocked here, and its
                            // messages are still sent.
                            if (group != null && !group.getOwner().equals(uid) && ChatGroupHelper.isMuted(group)) {
                                if (!multi) {
                                    return ChatSender.RESULT_NO_PERMISSION;
                                }
                                continue;
                            }
                        } catch (HyphenateException e) {
                            if (!multi) {
                                return ChatSender.RESULT_FAILED;
                            }
                            continue;
                        }
                    } else if (StringUtils3.isEqual(uid, target.getId()) && !multi) {
                        return ChatSender.RESULT_BLOCKED;
                    }

                    for (final ChatMessageBody body : messages) {
                        // A fresh EMMessage is built for each target and body pair, so 2 targets
                        // with 3 bodies make 6 sends.
                        EMMessage emMessage = EMMessage.createSendMessage(body.getType());
                        emMessage.addBody(body.getMessageBody());

                        final CountDownLatch done = new CountDownLatch(1);
                        // A one-element array lets the anonymous callback record the failure,
                        // which a local boolean captured by the callback could not.
                        final boolean[] failed = new boolean[1];
                        EMCallBack emCallBack = new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                done.countDown();
                            }

                            @Override
                            public void onError(int code, String error) {
                                failed[0] = true;
                                done.countDown();
                            }

                            @Override
                            public void onProgress(int progress, String status) {
                            }
                        };

                        // A false return clears allSuccess and moves on without waiting, since
                        // no callback follows it.
                        if (!sendMessage(emMessage, target, emCallBack)) {
                            allSuccess = false;
                            continue;
                        }
                        // Each send is awaited before the next begins, so the bodies reach a
                        // target one at a time in list order.
                        try {
                            // The latch keeps a callback that fires before the wait starts.
                            done.await();
                            if (failed[0]) {
                                allSuccess = false;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Targets skipped in a multi-target send do not clear allSuccess: with 3 targets,
                // one muted and two delivered, the result is RESULT_SUCCESS.
                return allSuccess == false ? ChatSender.RESULT_FAILED : ChatSender.RESULT_SUCCESS;
            }

            protected void notifyResult(Integer result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }.executeOnExecutor(executor, new Void[]{});

        return true;
    }

    /**
     * Same contract as sendMessages: false only for a null or empty list, with the outcome
     * delivered later through the callback.
     */
    public boolean sendAttachments(final List<Attachment> attachments, final TaskCallback callback) {
        if (attachments == null || attachments.isEmpty()) {
            return false;
        }

        final List<ConversationInfo> targets = new ArrayList<ConversationInfo>(this.conversations);
        new AsyncTask<Void, Boolean, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                notifyResult(integer);
            }

            protected Integer runInBackground(Void... params) {
                boolean multi = false;
                if (targets.size() > 1) {
                    multi = true;
                }

                String uid = ApiUrls.getUid(context);
                boolean allSuccess = true;

                for (ConversationInfo target : targets) {
                    if (target.getType() == ConversationInfo.TYPE_CHAT_GOURP ||
                            target.getType() == ConversationInfo.TYPE_CHAT_COURSE) {
                        EMGroup group = null;
                        try {
                            group = ChatGroupHelper.fetchGroup(target.getId());
                            // A fetch failure is swallowed so that the local copy below can still
                            // be used, unlike sendMessages, which gives up on the exception.
                            ChatGroupHelper.refreshGroup(group);
                        } catch (HyphenateException e) {
                            // 在外面要处理
                        }
                        if (group == null) {
                            group = ChatGroupHelper.getGroup(target.getId());
                        }

                        // A group that is found neither on the server nor locally fails the target
                        // here, while sendMessages would go on and send.
                        if (group == null) {
                            if (!multi) {
                                return RESULT_FAILED;
                            }
                            continue;
                        }
                        if (!group.getOwner().equals(uid) && ChatGroupHelper.isMuted(group)) {
                            if (!multi) {
                                return RESULT_NO_PERMISSION;
                            }
                            continue;
                        }

                    } else {
                        if (StringUtils3.isEqual(uid, target.getId()) && !multi) {
                            return RESULT_BLOCKED;
                        }
                    }

                    for (Attachment attachment : attachments) {
                        // sendAttachment reports only its synchronous return value; no delivery
                        // callback is awaited.
                        if (!sendAttachment(attachment, target)) {
                            allSuccess = false;
                        }
                        // With no callback to wait on, the sleep spaces the sends 200 ms apart on
                        // the background thread.
                        SystemClock.sleep(200);
                    }
                }

                return allSuccess == false ? RESULT_FAILED : RESULT_SUCCESS;
            }

            protected void notifyResult(Integer result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }.executeOnExecutor(executor, new Void[]{});
        return true;
    }

    /**
     * Requires a non-empty attachment list even when messages are given; the messages are
     * optional. For each target, the attachments are sent first and then the messages, each 300 ms
     * apart.
     */
    public boolean sendAttachmentsAndMessages(final List<Attachment> attachments, final List<ChatMessageBody> messages, final TaskCallback callback) {
        if (attachments == null || attachments.isEmpty()) {
            return false;
        }

        final List<ConversationInfo> targets = new ArrayList<ConversationInfo>(this.conversations);
        new AsyncTask<Void, Boolean, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                notifyResult(integer);
            }

            protected Integer runInBackground(Void... params) {
                boolean multi = false;
                if (targets.size() > 1) {
                    multi = true;
                }

                String uid = ApiUrls.getUid(context);
                boolean allSuccess = true;

                for (ConversationInfo target : targets) {
                    if (target.getType() == ConversationInfo.TYPE_CHAT_GOURP ||
                            target.getType() == ConversationInfo.TYPE_CHAT_COURSE) {
                        EMGroup group = null;
                        try {
                            // Same fallback as sendAttachments: a fetch failure leaves group null,
                            // and the local group is tried next.
                            group = ChatGroupHelper.fetchGroup(target.getId());
                            ChatGroupHelper.refreshGroup(group);
                        } catch (HyphenateException e) {
                            // 在外面要处理
                        }
                        if (group == null) {
                            group = ChatGroupHelper.getGroup(target.getId());
                        }

                        if (group == null) {
                            if (!multi) {
                                return RESULT_FAILED;
                            }
                            continue;
                        }
                        if (!group.getOwner().equals(uid) && ChatGroupHelper.isMuted(group)) {
                            if (!multi) {
                                return RESULT_NO_PERMISSION;
                            }
                            continue;
                        }

                    } else {
                        if (StringUtils3.isEqual(uid, target.getId()) && !multi) {
                            return RESULT_BLOCKED;
                        }
                    }

                    for (Attachment attachment : attachments) {
                        if (!sendAttachment(attachment, target)) {
                            allSuccess = false;
                        }
                        SystemClock.sleep(300);
                    }
                    if (messages != null && !messages.isEmpty()) {
                        for (ChatMessageBody message : messages) {
                            EMMessage msg = EMMessage.createSendMessage(message.getType());
                            msg.addBody(message.getMessageBody());
                            // Uses the overload without a callback, so only the synchronous return
                            // value counts; nothing waits for delivery.
                            if (!sendMessage(msg, target)) {
                                allSuccess = false;
                            }
                            SystemClock.sleep(300);
                        }
                    }
                }

                return allSuccess == false ? RESULT_FAILED : RESULT_SUCCESS;
            }

            protected void notifyResult(Integer result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }.executeOnExecutor(executor, new Void[]{});
        return true;
    }
}
