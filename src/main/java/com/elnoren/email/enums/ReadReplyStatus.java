/*
 * Four combinations of read and reply state, coded 1 to 4 in declaration order.
 */
package com.elnoren.email.enums;

/**
 * 读取状态
 */
public enum  ReadReplyStatus {
    READ_REPLY(1), NO_READ_REPLY(2), READ_NO_REPLY(3), NO_READ_NO_REPLY(4);

    int status;

    ReadReplyStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
