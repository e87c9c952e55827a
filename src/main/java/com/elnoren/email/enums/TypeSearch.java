/*
 * Search scopes (all fields, subject, sender or recipient) coded 0 to 3.
 */
package com.elnoren.email.enums;

/**
 * 封装邮件搜索
 */
public enum TypeSearch {

    ALL(0), SUBJECT(1), SENDER(2), RECIPIENT(3);

    int type;

    TypeSearch(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
