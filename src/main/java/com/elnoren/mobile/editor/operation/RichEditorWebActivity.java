/*
 * Extends the web viewer screen with an attachment panel below the page. The page's view gets the
 * weighted space, and a FrameLayout hosting OperationBottomFragment is appended to the same
 * parent. parseTools turns the tool names in the "conf" extra into panel labels, which are handed
 * to the fragment as "list_tools". While registered on EventBus, between onCreate and onDestroy,
 * the screen answers each EditMenuEvent addressed to it by posting an OperationResEvent with the
 * current labels. It first replaces those labels when the event names any known tool.
 */
package com.elnoren.mobile.editor.operation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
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
 * 网页编辑器界面（editor-inner.html）。"conf" 给出编辑器可用的附件工具，网页下方的附件面板
 * （OperationBottomFragment，其按钮开合面板）列出这些工具；页面的编辑菜单调用
 * （CLIENT_RICHEIDTOR_EDIT_MENU）让本界面的附件面板换用页面给出的工具；编辑完成
 * （CLIENT_RICHEIDTOR_EDIT_DONE）以结果关闭本界面。
 */
public class RichEditorWebActivity extends WebAppViewerActivity {

    /** The editor's tool names (conf "tools") and the panel's items, which OperationPagerFragment knows by their labels. */
    private static final String[] CONF_TOOLS = {"image", "camera", "audio", "video", "cloud", "file", "mySpace", "work",
            "chapter", "note", "qa", "bbs", "resourceLibrary"};
    /**
     * PANEL_TOOLS[j] is the label of CONF_TOOLS[j]: parseTools pairs the two arrays by index, so
     * both must keep the same length and order.
     */
    private static final int[] PANEL_TOOLS = {R.string.attach_picture, R.string.attach_take_pic, R.string.attach_voice,
            R.string.attach_video, R.string.attach_yun_pan, R.string.attach_file, R.string.attach_dy, R.string.attach_test,
            R.string.attach_select_chapter, R.string.attach_note, R.string.attach_qa, R.string.attach_topic,
            R.string.attach_resoure_ku};

    /**
     * Labels of the tools the panel currently offers; they start from "conf" and may be replaced
     * by an edit-menu call.
     */
    private ArrayList<String> tools = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tools = parseTools(getIntent().getStringExtra("conf"));
        View page = findViewById(R.id.fragment1);
        // Height 0 with weight 1 makes the page leave room at the bottom for the panel that is
        // added to the same parent next.
        page.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        FrameLayout panel = new FrameLayout(this);
        // The panel needs this id so the transaction can add into it and, after recreation,
        // findFragmentById can find the restored fragment.
        panel.setId(R.id.fl_operation);
        ((ViewGroup) page.getParent()).addView(panel);
        final OperationBottomFragment bottom;
        // On recreation the fragment manager has already restored the panel fragment with its
        // arguments, so a new one is added only on a fresh start; adding again would stack a
        // second panel.
        if (savedInstanceState == null) {
            bottom = new OperationBottomFragment();
            Bundle args = new Bundle();
            args.putStringArrayList("list_tools", tools);
            bottom.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_operation, bottom).commit();
        } else {
            bottom = (OperationBottomFragment) getSupportFragmentManager().findFragmentById(R.id.fl_operation);
        }
        // Set on both paths so the fragment reports to this activity instance: a closed state
        // calls show(), any other state calls hide().
        bottom.setStateListener(new OperationBottomFragment.OnStateChangedListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == OperationBottomFragment.STATE_CLOSED) {
                    bottom.show();
                } else {
                    bottom.hide();
                }
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEditMenu(EditMenuEvent event) {
        // Every registered screen receives every EditMenuEvent, so an event meant for another
        // instance is ignored.
        if (event.getActivity() != this) {
            return;
        }
        ArrayList<String> menuTools = parseTools(event.getParams());
        // An empty or unparsable param, or one naming no known tool, keeps the current tools, and
        // the reply is still posted with them.
        if (!menuTools.isEmpty()) {
            tools = menuTools;
        }
        EventBus.getDefault().post(new OperationResEvent(this, tools));
    }

    /** The panel's labels of the tools that the json's "tools" names. */
    private ArrayList<String> parseTools(String json) {
        ArrayList<String> list = new ArrayList<String>();
        // A null or empty string gives an empty list without parsing.
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        // Example: {"tools":["camera","bbs","foo"]} yields the labels attach_take_pic and
        // attach_topic. "foo" matches nothing and is dropped, and a name listed twice is added
        // twice. Malformed JSON is logged, and whatever was collected before the error is
        // returned.
        try {
            JSONArray array = new JSONObject(json).optJSONArray("tools");
            for (int i = 0; array != null && i < array.length(); i++) {
                for (int j = 0; j < CONF_TOOLS.length; j++) {
                    if (CONF_TOOLS[j].equals(array.optString(i))) {
                        list.add(getString(PANEL_TOOLS[j]));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
