/*
 * Mutable holder for an EMMessage with a title, an extra string, and read and revoked flags that
 * start false.
 */
package com.elnoren.mobile.chat;

import com.hyphenate.chat.EMMessage;

public class ChatMessageItem {
	public EMMessage message;
	public String title;
	public String extra;
	public boolean read = false;
	public boolean revoked = false;
}
