/*
 * Four operation constants with int codes 0 to 3 that match their declaration order.
 */
package com.elnoren.email.enums;

/**
 * 邮件操作类型
 */
public enum FailedOptionType {

    DELETE(0),MOVE(1),STAR(2),READ(3);

    int type;

    FailedOptionType(int type){

        this.type = type;
    }

    public int getType() {
        return type;
    }
}
