/*
 * Read and unread swipe actions, coded 1 and 0 respectively.
 */
package com.elnoren.email.enums;

/**
 * 侧滑菜单类
 */
public enum SwipeMenuType {

    READ(1),UNREAD(0);

    int type;

    SwipeMenuType(int type){

        this.type = type;
    }

    public int getType() {
        return type;
    }
}
