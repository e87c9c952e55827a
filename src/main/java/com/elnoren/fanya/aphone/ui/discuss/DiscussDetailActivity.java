/*
 * Builds the title, the topic text, a reply list with every floor kept open, and a reply bar, all
 * in code. onReplyRequested records which reply to answer, and onClick sends the text on an
 * AsyncTask. After a successful send it clears the bar and calls reload, which fetches the topic
 * and redraws it through showDiscuss. If the fetch needs a verification code, verifyListener
 * starts it, and onActivityResult reloads after a good code. reload finds the list again as the
 * root's third child, so the order of addView calls in onCreate matters.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.fanya.aphone.view.DiscussReplyView;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.mobile.R;

import org.json.JSONObject;

/**
 * One discussion topic (extra "discuss") with its replies; the user replies to the topic, or to a
 * reply after tapping its reply button. The topic is loaded again after each reply sent.
 */
public class DiscussDetailActivity extends Activity implements View.OnClickListener, DiscussReplyView.ReplyListener {

    /**
     * Replaced by each successful reload; its id is used for both sending and fetching.
     */
    private Discuss discuss;
    private DiscussReplyAdapter adapter;
    private TextView titleView;
    private TextView contentView;
    private EditText replyInput;
    private Button sendButton;
    /**
     * The reply being answered; null answers the topic itself.
     */
    private String replyId;

    /**
     * Called from the background fetch, hence the hop to the UI thread before starting the
     * verification screen.
     */
    private final ApiClient.DiscussListener verifyListener = new ApiClient.DiscussListener() {
        @Override
        public void onNeedVerify(final JSONObject data, final boolean refresh) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        VerifyCodeHelper.launchVerifyCode(DiscussDetailActivity.this, data, refresh);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown as passed in until the first reload; opening the screen fetches nothing.
        discuss = (Discuss) getIntent().getSerializableExtra("discuss");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(this);
        // 12dp in pixels, shared by the title and content views.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        layout.addView(titleView);
        contentView = new TextView(this); // the topic's own post, floor #1 above the replies
        contentView.setPadding(padding, 0, padding, padding);
        layout.addView(contentView);

        ExpandableListView listView = new ExpandableListView(this);
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true; // the replies to a floor stay shown, as showDiscuss expands them
            }
        });
        adapter = new DiscussReplyAdapter(this);
        adapter.setReplyListener(this);
        listView.setAdapter(adapter);
        // Height 0 with weight 1 gives the list all space between the topic and the reply bar.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bottom = new LinearLayout(this);
        replyInput = new EditText(this);
        bottom.addView(replyInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(this);
        sendButton.setText(R.string.send);
        sendButton.setOnClickListener(this);
        bottom.addView(sendButton);
        layout.addView(bottom);

        setContentView(layout);
        showDiscuss(listView);
    }

    /**
     * Expands every floor after new data arrives, because groups start collapsed.
     */
    private void showDiscuss(ExpandableListView listView) {
        titleView.setText(discuss.title);
        // Content is HTML; null shows as empty text.
        contentView.setText(discuss.content == null ? "" : Html.fromHtml(discuss.content));
        adapter.setDiscuss(discuss);
        adapter.notifyDataSetChanged();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public void onReplyRequested(Discuss discuss, String replyId, int position) {
        this.replyId = replyId;
        // The topic is floor #1, so the first reply (position 0) shows "回复 #2".
        replyInput.setHint("回复 #" + (position + 2));
        replyInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so text of only spaces is refused.
        final String content = replyInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            replyInput.setError("请输入内容");
            return;
        }
        // Disabled while the reply is sent, so repeated taps don't post it twice.
        sendButton.setEnabled(false);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // A null replyId answers the topic itself.
                return ApiClient.replyDiscuss(DiscussDetailActivity.this, discuss.id, replyId, content);
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                if (isFinishing()) {
                    return;
                }
                sendButton.setEnabled(true);
                // On failure the text, hint and replyId stay, so the same reply can be sent again.
                if (!sent) {
                    Toast.makeText(DiscussDetailActivity.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                replyInput.setText("");
                replyInput.setHint("");
                // Reset so the next reply goes to the topic unless a reply row is tapped again.
                replyId = null;
                reload();
            }
        }.execute();
    }

    /**
     * Loads the topic again and shows it. When the platform asks for a verification code first,
     * VerifyCodeActivity's RESULT_OK loads it again (onActivityResult).
     */
    private void reload() {
        new AsyncTask<Void, Void, Discuss>() {
            @Override
            protected Discuss doInBackground(Void... params) {
                return ApiClient.getDiscuss(DiscussDetailActivity.this, discuss.id, verifyListener);
            }

            @Override
            protected void onPostExecute(Discuss result) {
                // A null result leaves the old topic on screen.
                if (!isFinishing() && result != null) {
                    discuss = result;
                    // Index 2 is the list after the title (0) and content (1) views; adding a view
                    // before it in onCreate would break this lookup.
                    showDiscuss((ExpandableListView) ((LinearLayout) titleView.getParent()).getChildAt(2));
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a good verification reloads; a cancelled one leaves the screen as it is.
        if (requestCode == ApiClient.REQUEST_CODE_VERIFY && resultCode == RESULT_OK) {
            reload();
        }
    }
}
