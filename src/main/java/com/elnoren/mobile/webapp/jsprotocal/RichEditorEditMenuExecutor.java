/*
 * Forwards the page's edit-menu click to native code by posting an EditMenuEvent on the default
 * EventBus. The event holds the activity and the raw param, and its subscribers decide what
 * happens.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.editor.event.EditMenuEvent;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑菜单点击操作protocal
 */
@ApiInfo(name = "CLIENT_RICHEIDTOR_EDIT_MENU")
public class RichEditorEditMenuExecutor extends BaseJsProtocalExecutor {
    public RichEditorEditMenuExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String param) {

        // 中间桥梁
        EventBus.getDefault().post(new EditMenuEvent(activity, param));
    }
}
