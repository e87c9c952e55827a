package com.elnoren.mobile.editor.operation;

import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.editor.event.EditMenuEvent;
import com.elnoren.mobile.editor.event.OperationResEvent;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 网页编辑器界面（editor-inner.html）。"conf" 给出编辑器可用的附件工具；页面的编辑菜单调用
 * （CLIENT_RICHEIDTOR_EDIT_MENU）让本界面的附件面板换用页面给出的工具；编辑完成
 * （CLIENT_RICHEIDTOR_EDIT_DONE）以结果关闭本界面。
 */
public class RichEditorWebActivity extends WebAppViewerActivity {

    private ArrayList<String> tools = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tools = parseTools(getIntent().getStringExtra("conf"));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEditMenu(EditMenuEvent event) {
        if (event.getActivity() != this) {
            return;
        }
        ArrayList<String> menuTools = parseTools(event.getParams());
        if (!menuTools.isEmpty()) {
            tools = menuTools;
        }
        EventBus.getDefault().post(new OperationResEvent(this, tools));
    }

    private static ArrayList<String> parseTools(String json) {
        ArrayList<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONObject(json).optJSONArray("tools");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
