/*
 * Sends the one value an invitation code still lacks and reports whether the server accepted it.
 * The "hint" extra has three uses: the input's hint, the start of the empty-value message and the
 * field name put in the request. A click checks the input and disables the button. It then fetches
 * the request URL on a background task and reads the JSON reply on the main thread.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the one value an invitation code still needs (the server's "field", e.g. a student
 * number) and sends it with the code. Extras: title, hint (the field), inviteCode, accountType.
 * Finishes with RESULT_OK once the server accepts the value.
 */
public class CompleteValueActivity extends BaseActivity2 implements View.OnClickListener {

    private String field;
    private String inviteCode;
    private int accountType;
    private EditText valueView;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        field = intent.getStringExtra("hint");
        inviteCode = intent.getStringExtra("inviteCode");
        accountType = intent.getIntExtra("accountType", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(intent.getStringExtra("title"));
        root.addView(titleView);
        valueView = new EditText(this);
        valueView.setHint(field);
        root.addView(valueView);
        submitButton = new Button(this);
        submitButton.setText("提交");
        submitButton.setOnClickListener(this);
        root.addView(submitButton);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        // Only leading and trailing spaces are dropped. For example, with field 学号 and a blank
        // input the toast reads "学号不能为空" and no request is made.
        final String value = valueView.getText().toString().trim();
        if (StringUtils3.isEmpty(value)) {
            ToastUtils.showText(this, field + "不能为空");
            return;
        }
        // The button stays disabled while the request runs, so one click sends one request. It is
        // enabled again when the reply is handled, unless the screen is closing.
        submitButton.setEnabled(false);
        final String url = ApiUrls.getCompleteInviteInfoUrl(LoginSession.getInstance(this).getUid(),
                inviteCode, field, value, accountType);
        new MyAsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return NetworkUtils2.getContent(url, true);
            }

            @Override
            protected void onPostExecute(String content) {
                // A reply that arrives after the user left the screen is dropped, so no toast or
                // result is set on a finishing activity.
                if (isFinishing()) {
                    return;
                }
                submitButton.setEnabled(true);
                String errorMsg = "提交失败";
                // Four cases end in the default "提交失败" toast: a null body, a reply that is not
                // JSON, and a result other than 1 that has no errorMsg.
                if (content != null) {
                    try {
                        JSONObject object = new JSONObject(content);
                        if (object.optInt("result") == 1) {
                            Intent data = new Intent();
                            // The accepted value goes back to the opener under "value".
                            data.putExtra("value", value);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                            return;
                        }
                        errorMsg = object.optString("errorMsg", errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.showText(CompleteValueActivity.this, errorMsg);
            }
        }.execute();
    }
}
