// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.chat.EMOptions (settings passed to EMClient.init).
package com.hyphenate.chat;

public class EMOptions {
}
