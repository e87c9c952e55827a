package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.util.PreferenceUtil;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.ToastUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Screen for writing a reply. It is started with an "args" bundle that the subclass reads in
 * initData (the base takes "replyTo" and "floorReply" from it); a reply is sent as a request to
 * the subclass's getReplyUrl, and on success the screen ends with RESULT_OK and the server's
 * ReplyResult as "replyResult". Unsent text is kept as a draft under draftKey, per user.
 */
public abstract class BaseReplyEditorActivity extends BaseActivity2 {

    protected Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    protected UserInfo user;
    /** The reply being answered, or null for a reply to the note itself. */
    protected TopicReply replyTo;
    /** The floor (first-level reply) the answer goes under, or null. */
    protected TopicReply floorReply;
    /** The text being sent. */
    protected String content;
    /** Identifies one reply across retries; created by the subclass on first use. */
    protected UUID uuid;
    /** Preference key of this reply's draft; null keeps no draft. */
    protected String draftKey;
    protected int replyType;

    private EditText editText;
    private Button sendButton;
    private boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        if (args == null) {
            args = new Bundle();
        }
        if (!initData(args)) {
            finish();
            return;
        }
        if (draftKey != null) { // the signed-in user's draft: the next user on this phone does not get it
            draftKey = user.getId() + ":" + draftKey;
        }
        int padding = DisplayUtils.dp2px(this, 15);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        editText = new EditText(this);
        editText.setId(R.id.et_message);
        editText.setMinLines(4);
        if (replyTo != null) {
            editText.setHint("回复 " + replyTo.getCreater_name());
        }
        if (draftKey != null) {
            editText.setText(PreferenceUtil.getString3(this, draftKey, ""));
        }
        layout.addView(editText);
        sendButton = new Button(this);
        sendButton.setId(R.id.btnRight);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(sendButton);
        setContentView(layout);
    }

    /**
     * Reads the screen's arguments; returns false when they do not name what to reply to, which
     * closes the screen.
     */
    protected boolean initData(Bundle args) {
        user = LoginSession.getInstance(this).getUser();
        replyTo = args.getParcelable("replyTo");
        floorReply = args.getParcelable("floorReply");
        return true;
    }

    protected boolean isFloorReply() {
        return floorReply != null;
    }

    /** The request that sends {@link #content}. */
    protected abstract String getReplyUrl();

    /** Links a red packet chosen in the editor to the reply the server created. */
    protected abstract void attachRedPacket(AttRedPacket attRedPacket, ReplyResult replyResult);

    protected abstract void onAttachmentsChanged(List<Attachment> attachments);

    protected abstract void openWebEditor();

    /**
     * An empty reply is refused with a message; otherwise the button stays disabled until the
     * server has answered.
     */
    private void send() {
        content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showText(this, "回复内容不能为空");
            return;
        }
        sendButton.setEnabled(false);
        final String url = getReplyUrl();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return NetworkUtils2.getContent(url);
            }

            @Override
            protected void onPostExecute(String json) {
                onReplyResponse(json);
            }
        }.executeOnExecutor(executor);
    }

    private void onReplyResponse(String json) {
        sendButton.setEnabled(true);
        String errorMsg = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                if (obj.optInt("result", 0) == 1) {
                    ReplyResult result = GsonHelper.getInstance().fromJson(obj.optString("data"), ReplyResult.class);
                    sent = true;
                    if (draftKey != null) {
                        PreferenceUtil.putValue(this, draftKey, "");
                    }
                    Intent data = new Intent();
                    data.putExtra("replyResult", result);
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                errorMsg = obj.optString("errorMsg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtils.showText(this, TextUtils.isEmpty(errorMsg) ? "回复失败" : errorMsg);
    }

    /**
     * Text not sent is kept as the draft, so the next reply to the same target starts with it.
     */
    @Override
    public void finish() {
        if (!sent && draftKey != null && editText != null) {
            PreferenceUtil.putValue(this, draftKey, editText.getText().toString());
        }
        super.finish();
    }
}
