/*
 * Single callback with no arguments and no result; implementers put their reaction in invoke.
 */
package com.elnoren.email.callback;

/**
 * 消息改变类
 */

public interface MessageChangeListener {

    void invoke();
}
