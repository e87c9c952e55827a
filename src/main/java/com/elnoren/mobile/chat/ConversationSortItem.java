/*
 * Wraps either a chat conversation or a notice so both kinds can be sorted in one list, newest
 * first. The sort key is the time of the conversation's last message, or else the notice's insert
 * time. When neither is available, the key is 0.
 */
package com.elnoren.mobile.chat;

import com.elnoren.mobile.notify.NoticeInfo;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

public class ConversationSortItem implements Comparable
{
	public EMConversation conversation;
	public NoticeInfo notice;
	
	public ConversationSortItem(EMConversation conversation)
	{
		super();
		this.conversation = conversation;
	}

	public ConversationSortItem(NoticeInfo notice)
	{
		super();
		this.notice = notice;
	}

	/**
	 * Casts without checking, so comparing with any other type throws ClassCastException.
	 */
	public int compareTo(Object obj)
	{
		ConversationSortItem item = (ConversationSortItem) obj;
		return this.compareByTime(item);
	}

	public long getSortTime()
	{
		long sortTime = 0;
		if (conversation != null)
		{
			EMMessage lastMessage = conversation.getLastMessage();
			if(lastMessage != null) {
				sortTime = lastMessage.getMsgTime();
			} else{
				sortTime = 0;
			}
		}
		else if (notice != null)
		{
			sortTime = notice.getInsertTime();
		}
		return sortTime;
	}

	public int compareByTime(ConversationSortItem item)
	{
		// Returns -1 when this item is newer, so an ascending sort puts recent items first. For
		// example, times 200 and 100 give -1.
		return getSortTime()==item.getSortTime()?0:getSortTime() > item.getSortTime() ? -1 : 1;
	}
}
