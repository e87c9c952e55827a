package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.gartetor.util.ToastUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

/**
 * Edits the name of a chat group (extras "imGroupId", "imGroupName"). The new name is set on the
 * IM server; on success the screen returns an intent carrying it ("imGroupName").
 */
public class GroupNameEditActivity extends BaseActivity2 {
    private String groupId;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("imGroupId");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleBarView titleBar = new TitleBarView(this);
        root.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameEdit = new EditText(this);
        nameEdit.setId(R.id.et_name); // an id, so that a turned screen keeps the name typed
        nameEdit.setSingleLine(true);
        nameEdit.setText(getIntent().getStringExtra("imGroupName"));
        root.addView(nameEdit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        titleBar.titleText.setText("群聊名称");
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText(R.string.ok);
        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });
    }

    private void saveName() {
        final String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showMessage(this, "群聊名称不能为空");
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    EMClient.getInstance().groupManager().changeGroupName(groupId, name);
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    Intent data = new Intent();
                    data.putExtra("imGroupName", name);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastUtils.showMessage(GroupNameEditActivity.this, "操作失败！");
                }
            }
        }.execute();
    }
}
