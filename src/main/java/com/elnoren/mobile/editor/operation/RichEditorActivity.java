/*
 * Shows a "完成" button above a RichEditor that fills the rest of the screen. Pressing the button
 * closes the screen with RESULT_OK and a result Intent that holds every extra the screen was
 * opened with, plus the editor's HTML under "content".
 */
package com.elnoren.mobile.editor.operation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.mobile.app.SwipeBackActivity;

import jp.wasabeef.richeditor.RichEditor;

/**
 * 客户端富文本编辑界面：学生（from 1，stuId）或活动（from 0）的内容 aid，mode 为编辑方式。
 * 完成时以 RESULT_OK 交回 "content"（HTML）及打开时的 from、stuId、aid、mode。
 */
public class RichEditorActivity extends SwipeBackActivity {

    private RichEditor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editor = new RichEditor(this);
        // Height 0 with weight 1 gives the editor all the height the button leaves, so the button
        // stays at the top.
        root.addView(editor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                if (getIntent().getExtras() != null) {
                    data.putExtras(getIntent().getExtras());
                }
                // "content" is put after the opening extras are copied, so it replaces any
                // "content" extra passed in; with no extras, "content" is the only value returned.
                data.putExtra("content", editor.getHtml());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
