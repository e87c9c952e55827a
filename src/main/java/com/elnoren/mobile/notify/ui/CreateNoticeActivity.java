package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.notify.MsgRequestTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;
import com.gartetor.util.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for writing and sending a notice. The receivers come in as extras ("selPersonInfo": the
 * people, departments and groups picked; "selSubjectItems": subjects, each with its id as uid) and
 * are kept in the static selectedReceivers, which the receiver header reads its counts from.
 * Sending posts the title, content and receivers' ids to ApiUrls.getSendNoticeUrl().
 */
public class CreateNoticeActivity extends BaseActivity2 {

    public static SelPersonInfo selectedReceivers = new SelPersonInfo();

    private ArrayList<ContactPersonInfo> subjects;
    private EditText titleEdit;
    private EditText contentEdit;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelPersonInfo selPersonInfo = getIntent().getParcelableExtra("selPersonInfo");
        selectedReceivers = selPersonInfo != null ? selPersonInfo : new SelPersonInfo();
        subjects = getIntent().getParcelableArrayListExtra("selSubjectItems");
        if (subjects == null) {
            subjects = new ArrayList<>();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView receiversView = new TextView(this);
        receiversView.setText("接收人：" + (selectedReceivers.getSize() + subjects.size()));
        root.addView(receiversView);
        titleEdit = new EditText(this);
        titleEdit.setHint("标题");
        root.addView(titleEdit);
        contentEdit = new EditText(this);
        contentEdit.setHint("内容");
        contentEdit.setMinLines(5);
        root.addView(contentEdit);
        sendButton = new Button(this);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(sendButton);
        setContentView(root);
    }

    private void send() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, "请输入内容");
            return;
        }
        if (selectedReceivers.getSize() + subjects.size() == 0) {
            ToastUtils.show(this, "请选择接收人");
            return;
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", LoginSession.getInstance(this).getUid()));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("touids", joinPersonIds(selectedReceivers.getPersonList())));
        params.add(new BasicNameValuePair("todeptids", deptIds(selectedReceivers.list_dept).toString()));
        params.add(new BasicNameValuePair("tobbsids", joinGroupIds(selectedReceivers.list_group)));
        params.add(new BasicNameValuePair("tozhuantiids", subjectIds(subjects).toString()));

        sendButton.setEnabled(false);
        MsgRequestTask task = new MsgRequestTask();
        task.setListener(new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                sendButton.setEnabled(true);
                TMsg msg = (TMsg) result;
                if (msg != null && msg.getResult() == 1) {
                    ToastUtils.show(CreateNoticeActivity.this, "发送成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtils.show(CreateNoticeActivity.this,
                            msg != null && msg.getErrorMsg() != null ? msg.getErrorMsg() : "发送失败");
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
        task.execute(ApiUrls.getSendNoticeUrl(), params);
    }

    private static String joinPersonIds(List<ContactPersonInfo> persons) {
        StringBuilder sb = new StringBuilder();
        for (ContactPersonInfo person : persons) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(person.getUid());
        }
        return sb.toString();
    }

    private static String joinGroupIds(List<Group> groups) {
        StringBuilder sb = new StringBuilder();
        for (Group group : groups) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(group.getBbsid());
        }
        return sb.toString();
    }

    private static JSONArray deptIds(List<ContactsDepartmentInfo> departments) {
        JSONArray ids = new JSONArray();
        for (ContactsDepartmentInfo department : departments) {
            ids.put(department.getId());
        }
        return ids;
    }

    private static JSONArray subjectIds(List<ContactPersonInfo> subjects) {
        JSONArray ids = new JSONArray();
        for (ContactPersonInfo subject : subjects) {
            ids.put(subject.getUid());
        }
        return ids;
    }
}
