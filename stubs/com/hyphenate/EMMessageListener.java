// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.EMMessageListener.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/** Told of every message that the local IM client delivers to a conversation. */
public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
