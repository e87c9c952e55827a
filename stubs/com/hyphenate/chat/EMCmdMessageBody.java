// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.chat.EMCmdMessageBody (a command message: an action
// for the receiving app, not shown in the conversation).
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    public EMCmdMessageBody(String action) {
    }
}
