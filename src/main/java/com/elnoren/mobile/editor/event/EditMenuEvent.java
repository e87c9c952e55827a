/*
 * Is immutable: the constructor sets both fields once and they are only read afterwards. The
 * params string is passed on exactly as received.
 */
package com.elnoren.mobile.editor.event;

import android.app.Activity;

/**
 * EventBus 事件：编辑器页面（CLIENT_RICHEIDTOR_EDIT_MENU）要求在 activity 里显示编辑菜单，params 为页面的参数。
 */
public class EditMenuEvent {

    private final Activity activity;
    private final String params;

    public EditMenuEvent(Activity activity, String params) {
        this.activity = activity;
        this.params = params;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getParams() {
        return params;
    }
}
