/*
 * Reads courseId, classId, memberType and title from the "args" bundle, then builds a text box and
 * a confirm button. A click sends the trimmed text in one background ApiClient.addClazzMembers
 * call. A reply with result 1 closes the screen with RESULT_OK. Otherwise the screen shows the
 * reply's msg, or a generic error when there is no reply or no msg, and lets the user try again.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

import org.json.JSONObject;

/**
 * Adds members to a course class by their accounts, one a line. The extra "args" bundle carries
 * courseId, classId, memberType and title; RESULT_OK once the platform has added them.
 */
public class AddStudentActivity extends SwipeBackActivity implements View.OnClickListener {

    private String courseId;
    private String classId;
    private int memberType;
    private EditText namesInput;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen must be opened with an "args" bundle; every value below is read from it.
        Bundle args = getIntent().getBundleExtra("args");
        courseId = args.getString("courseId");
        classId = args.getString("classId");
        memberType = args.getInt("memberType");
        setTitle(args.getString("title"));

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        namesInput = new EditText(this);
        namesInput.setId(R.id.et_message); // an id, so that a turned screen keeps the accounts typed
        namesInput.setHint("学号或账号，每行一个");
        namesInput.setMinLines(4);
        layout.addView(namesInput);
        confirmButton = new Button(this);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(this);
        layout.addView(confirmButton);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        // Trimmed so that input of only spaces or newlines counts as empty; the inner lines are
        // sent unchanged as one string.
        final String names = namesInput.getText().toString().trim();
        if (TextUtils.isEmpty(names)) {
            namesInput.setError("请输入要添加的账号");
            return;
        }
        // Disabled during the request so one tap sends one request; it is re-enabled when the
        // answer comes, unless the screen is finishing by then.
        confirmButton.setEnabled(false);
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                return ApiClient.addClazzMembers(courseId, classId, memberType, names);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // If the screen is finishing when the answer arrives, its views are left alone and
                // no result is set.
                if (isFinishing()) {
                    return;
                }
                confirmButton.setEnabled(true);
                // Only result 1 counts as success; any other code, or a null reply, keeps the
                // screen open with the typed accounts.
                if (result != null && result.optInt("result") == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else if (result != null && !TextUtils.isEmpty(result.optString("msg"))) {
                    Toast.makeText(AddStudentActivity.this, result.optString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AddStudentActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
