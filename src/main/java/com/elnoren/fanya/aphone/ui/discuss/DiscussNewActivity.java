/*
 * Builds a title and content form in code and keeps the class to post in. The class comes from
 * CourseClazzHolder on a first create and from the saved state after a restore. onClick checks
 * both fields, then sends them on an AsyncTask with the class id, the course id and the chapter
 * ids. RESULT_OK and finish follow only a successful send.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.R;

import java.util.ArrayList;

/**
 * Starts a new discussion topic in the current class (CourseClazzHolder); the extra
 * "selectedIds" ties it to those chapters. The list reloads when this screen closes.
 */
public class DiscussNewActivity extends Activity implements View.OnClickListener {

    private EditText titleInput;
    private EditText contentInput;
    private Button sendButton;
    /**
     * Null when the extra is absent; passed to addDiscuss as it is.
     */
    private ArrayList<String> selectedIds;
    /**
     * Must be non-null by onClick, so CourseClazzHolder.clazz has to be set before this screen
     * starts.
     */
    private Clazz clazz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedIds = getIntent().getStringArrayListExtra("selectedIds");
        // the class is kept over a restore in a new process, where CourseClazzHolder is empty
        clazz = savedInstanceState != null ? (Clazz) savedInstanceState.getSerializable("clazz") : CourseClazzHolder.clazz;

        // 16dp in pixels used as padding on all sides.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        titleInput = new EditText(this);
        titleInput.setSingleLine();
        titleInput.setHint("标题");
        layout.addView(titleInput);

        contentInput = new EditText(this);
        contentInput.setHint("内容");
        contentInput.setMinLines(4);
        layout.addView(contentInput);

        sendButton = new Button(this);
        sendButton.setText(R.string.send);
        sendButton.setOnClickListener(this);
        layout.addView(sendButton);

        setContentView(layout);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving it here is what lets onCreate recover the class after a restore.
        outState.putSerializable("clazz", clazz);
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed, and the title is checked first, so only one error shows at a
        // time.
        final String title = titleInput.getText().toString().trim();
        final String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleInput.setError("请输入标题");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            contentInput.setError("请输入内容");
            return;
        }
        // Disabled while sending, so repeated taps don't create duplicate topics.
        sendButton.setEnabled(false);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The course id comes from clazz.course when present, otherwise from the class's
                // own courseid.
                return ApiClient.addDiscuss(DiscussNewActivity.this, clazz.id,
                        clazz.course == null ? clazz.courseid : clazz.course.id, selectedIds, title, content);
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (isFinishing()) {
                    return;
                }
                // Re-enabled before checking the result, so a failed send can be retried without
                // retyping.
                sendButton.setEnabled(true);
                if (ok) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(DiscussNewActivity.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
