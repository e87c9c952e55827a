// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.EMMessageListener.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/** Told of every message that the local IM client delivers. */
public interface EMMessageListener {
    /** Messages delivered to a conversation. */
    void onMessageReceived(List<EMMessage> messages);

    /** Command messages (EMCmdMessageBody): they are not kept in a conversation. Ignored unless overridden. */
    default void onCmdMessageReceived(List<EMMessage> messages) {
    }
}
