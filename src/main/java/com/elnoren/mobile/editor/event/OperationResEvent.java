/*
 * Keeps both fields final, but stores and returns the tools list as the same object. Any change
 * that the sender or a receiver makes to that list is therefore seen by both.
 */
package com.elnoren.mobile.editor.event;

import android.app.Activity;

import java.util.ArrayList;

/**
 * EventBus 事件：activity 里的编辑器附件面板（OperationPagerFragment）改用 tools 中的工具。
 */
public class OperationResEvent {

    private final Activity activity;
    private final ArrayList<String> tools;

    public OperationResEvent(Activity activity, ArrayList<String> tools) {
        this.activity = activity;
        this.tools = tools;
    }

    public Activity getActivity() {
        return activity;
    }

    public ArrayList<String> getTools() {
        return tools;
    }
}
