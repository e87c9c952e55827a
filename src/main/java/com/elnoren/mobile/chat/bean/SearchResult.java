/*
 * One row of search results. type says what kind of row it is, and value holds an untyped payload
 * that the caller casts according to that type.
 */
package com.elnoren.mobile.chat.bean;

public class SearchResult {
    public enum ItemType {
        TYPE_CONVERSATION,
    	TYPE_CONTACT_PERSON,
    	TYPE_ALL_NET,
        TYPE_COMMON_SEPARATOR,
        TYPE_MORE_SEPARATOR,
    }

    private ItemType type;

    /**
     * Nothing here checks value against type.
     */
    private Object value;

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
