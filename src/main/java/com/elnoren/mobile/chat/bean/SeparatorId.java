/*
 * Lists separator ids in pairs: each kind followed by its "more" variant.
 */
package com.elnoren.mobile.chat.bean;

public enum SeparatorId {
    PERSON,
    MORE_PERSON,

    CHAT_RECORD,
    MORE_CHAT_RECORD,
    
	ALL_NET, 
	MORE_ALL_NET,

}
