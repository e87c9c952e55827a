// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.chat.EMMessageBody (base of the message bodies).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
