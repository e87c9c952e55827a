package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gartetor.scholarship.ScholarshipManager;

/**
 * Scholarship search: a keyword searched in one of the resource channels, journals (QK), the
 * literature library (WXK) or news (XW). The search goes to ScholarshipManager.recordSearch,
 * whose host opens the channel's topic list for it.
 */
public class ResourceChannelActivity extends Activity {

    public static final int RESOURCE_QK = 1;
    public static final int RESOURCE_WXK = 2;
    public static final int RESOURCE_XW = 3;

    private EditText keywordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        keywordEdit = new EditText(this);
        root.addView(keywordEdit);
        addChannel(root, "期刊", RESOURCE_QK);
        addChannel(root, "文献库", RESOURCE_WXK);
        addChannel(root, "新闻", RESOURCE_XW);
        setContentView(root);
    }

    private void addChannel(LinearLayout root, String name, final int channel) {
        Button button = new Button(this);
        button.setText(name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = keywordEdit.getText().toString().trim();
                if (keyword.length() > 0) {
                    ScholarshipManager.getInstance().recordSearch(keyword, "", channel);
                }
            }
        });
        root.addView(button);
    }
}
