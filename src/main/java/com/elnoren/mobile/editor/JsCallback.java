/*
 * Numbers callbacks from one shared atomic counter, so the first gets "cb1" and the next "cb2",
 * even across threads.
 */
package com.elnoren.mobile.editor;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一次带回调的编辑器脚本调用：EditorJsBridge 用 callbackId 认出页面交回的结果。
 */
public abstract class JsCallback {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final String callbackId = "cb" + NEXT_ID.incrementAndGet();

    public String getCallbackId() {
        return callbackId;
    }

    public abstract void onResult(String result);
}
