/*
 * Builds a one-screen contest page in code: a title, a count line, a list of handed-in works and
 * input fields with a submit button. Loading and submitting both run as background tasks that
 * report back through TaskCallback. The activity itself receives the page task's calls, gathering
 * rows as progress arrives and writing the count when the task ends. A submission uses its own
 * anonymous callback, and a successful submission starts the page load again.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.bestbeautiful.BestLibsInfo;
import com.elnoren.mobile.bestbeautiful.BestLibsPageTask;
import com.elnoren.mobile.bestbeautiful.BestSubmitTask;
import com.elnoren.video.document.PageInfo2;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The best-library contest ("最美图书馆") home tile: loads the first page of contest entries from
 * the tile's address (extra "url") with BestLibsPageTask and lists the works handed in with their count;
 * a work (its text and who hands it in) is handed in with BestSubmitTask, and the list then loads again.
 */
public class BestBeatifulLibActivity extends Activity implements TaskCallback {

    /**
     * Shows "正在加载…" while a page loads, then either the failure text or the total count with this
     * page's count.
     */
    private TextView countView;
    /**
     * Counts rows added by onUpdateProgress during the current load; onPreExecute resets it, so
     * each reload counts from zero.
     */
    private int loaded;
    private ArrayAdapter<String> worksAdapter;
    private EditText contentEdit, nameEdit, departmentEdit, phoneEdit, emailEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText("最美图书馆");
        root.addView(titleView);
        countView = new TextView(this);
        root.addView(countView);
        ListView worksView = new ListView(this);
        worksAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        worksView.setAdapter(worksAdapter);
        // Height 0 with weight 1 lets the list take whatever space the fields and the button
        // leave, instead of pushing them off screen.
        root.addView(worksView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        contentEdit = field(root, "作品内容");
        nameEdit = field(root, "姓名");
        departmentEdit = field(root, "单位");
        phoneEdit = field(root, "电话");
        emailEdit = field(root, "邮箱（可不填）");
        submitButton = new Button(this);
        submitButton.setText("提交作品");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submitButton);
        setContentView(root);
        loadWorks();
    }

    private EditText field(LinearLayout root, String hint) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        root.addView(edit);
        return edit;
    }

    private void loadWorks() {
        String url = getIntent().getStringExtra("url");
        // Without a "url" extra nothing is loaded, so the count line stays empty and the list
        // keeps its rows.
        if (url != null) {
            // The list is emptied before each load so a reload after a submission does not show
            // old rows twice.
            worksAdapter.clear();
            BestLibsPageTask task = new BestLibsPageTask();
            // The activity is the listener, so the page task's start, per-entry progress and end
            // arrive at this class's onPreExecute, onUpdateProgress and onPostExecute.
            task.setListener(this);
            task.execute(new String[]{url});
        }
    }

    /** Hands the work in with BestSubmitTask; its answer (a refusal of its own, or the server's) is shown. */
    private void submit() {
        SubmitInfo info = new SubmitInfo();
        info.setContent(contentEdit.getText().toString().trim());
        info.setDisplayName(nameEdit.getText().toString().trim());
        info.setDepartment(departmentEdit.getText().toString().trim());
        info.setPhone(phoneEdit.getText().toString().trim());
        info.setEmail(emailEdit.getText().toString().trim());
        BestSubmitTask task = new BestSubmitTask();
        task.setListener(new TaskCallback() {
            @Override
            public void onPreExecute() {
                // The button stays disabled while the task runs, so a second tap cannot start
                // another submission of the same work.
                submitButton.setEnabled(false);
            }

            @Override
            public void onPostExecute(Object result) {
                submitButton.setEnabled(true);
                String answer = (String) result;
                if (answer == null || !answer.startsWith("{")) { // no answer, or the task's own refusal
                    ToastUtils.showToast(BestBeatifulLibActivity.this, answer == null ? "提交失败" : answer);
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(answer);
                    // optInt returns 0 when "result" is missing, so only an explicit 1 counts as
                    // accepted; the toast then shows "msg", otherwise the server's "errorMsg".
                    boolean handedIn = reply.optInt("result") == 1;
                    ToastUtils.showToast(BestBeatifulLibActivity.this, reply.optString(handedIn ? "msg" : "errorMsg"));
                    if (handedIn) {
                        // Only the work text is cleared; name, department, phone and email stay
                        // filled for the next work.
                        contentEdit.setText("");
                        loadWorks();
                    }
                } catch (JSONException e) {
                    ToastUtils.showToast(BestBeatifulLibActivity.this, "提交失败");
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
        task.execute(new SubmitInfo[]{info}); // its doInBackground takes the array as SubmitInfo[]
    }

    @Override
    public void onPreExecute() {
        loaded = 0;
        countView.setText("正在加载…");
    }

    @Override
    public void onUpdateProgress(Object progress) {
        loaded++;
        // Each progress value is expected to be a map that holds the entry under the key
        // "bestLibsInfo".
        BestLibsInfo info = ((Map<String, BestLibsInfo>) progress).get("bestLibsInfo");
        worksAdapter.add(info.getContent() + "\n" + info.getUserName());
    }

    @Override
    public void onPostExecute(Object result) {
        PageInfo2 pageInfo = (PageInfo2) result;
        // A missing result, or a total page count below 1, is reported as a failure even when rows
        // were already added.
        if (pageInfo == null || pageInfo.getTotalPage() < 1) {
            countView.setText("加载失败");
        } else {
            // Example: a count of 25 with 10 rows loaded shows "共 25 件作品，本页 10 件".
            countView.setText("共 " + pageInfo.getCount() + " 件作品，本页 " + loaded + " 件");
        }
    }
}
