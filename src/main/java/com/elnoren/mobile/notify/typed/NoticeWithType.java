/*
 * Pairs a NoticeInfo with an int type that is fixed at construction, because there are no setters;
 * the three constants give names to the values 1, 2 and 3.
 */
package com.elnoren.mobile.notify.typed;

import com.elnoren.mobile.notify.NoticeInfo;

/**
 * 通知及其类型
 */
public class NoticeWithType {

    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;

    private NoticeInfo notice;
    private int type;

    public NoticeWithType(NoticeInfo notice, int type) {
        this.notice = notice;
        this.type = type;
    }

    public NoticeInfo getNotice() {
        return notice;
    }

    public int getType() {
        return type;
    }
}
