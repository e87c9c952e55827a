package com.elnoren.fanya.aphone.view;

import com.elnoren.fanya.common.model.Discuss;

/**
 * Reply entry of a discussion.
 */
public class DiscussReplyView {

    /**
     * Told when the user asks to reply to the reply replyId (the group at position) of discuss.
     */
    public interface ReplyListener {
        void onReplyRequested(Discuss discuss, String replyId, int position);
    }
}
