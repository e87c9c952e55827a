/*
 * Pairs a type code with the message text; only the constructor sets them.
 */
package com.elnoren.mobile.webapp;

/**
 * EventBus 事件：页面要求用户必须处理的提示（CLIENT_SHOW_MESSAGE）。
 */
public class ForceOprationMsgEvent {

    private int type;
    private String message;

    public ForceOprationMsgEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }
}
