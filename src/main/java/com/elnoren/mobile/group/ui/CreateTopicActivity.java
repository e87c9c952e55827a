/*
 * Shows a title field, a content field and a publish button, and sends them to the group's save
 * URL. onCreate reads the group and topicId from the "args" bundle; with a non-empty topicId,
 * loadTopic fetches that topic and fills the fields while the button is disabled. A click runs
 * onClick, which builds the save URL and starts a loader. A result of 1 ends the screen with
 * RESULT_OK, and any other result shows the server's message. Each loader is destroyed as soon as
 * it answers, so each request starts a fresh one.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

/**
 * Writes a topic in a group, or edits one. The "args" bundle holds groupInfo (the Group, with its
 * id and bbsid), topicId (empty for a new topic) and from (2: a resource comment edited from a web
 * page). An existing topic is loaded first; saving sends the title and content and finishes with
 * RESULT_OK once the server takes them.
 */
public class CreateTopicActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Loader ids within this activity's loader manager, so the topic fetch and the save run under
     * separate ids.
     */
    private static final int LOADER_TOPIC = 1;
    private static final int LOADER_SAVE = 2;

    private Group group;
    private String topicId;
    private EditText titleView;
    private EditText contentView;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry the "args" bundle, because every field below is read from it.
        Bundle args = getIntent().getBundleExtra("args");
        group = args.getParcelable("groupInfo");
        topicId = args.getString("topicId");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new EditText(this);
        titleView.setHint("标题");
        root.addView(titleView);
        contentView = new EditText(this);
        contentView.setHint("内容");
        contentView.setMinLines(5);
        root.addView(contentView);
        saveButton = new Button(this);
        saveButton.setText("发表");
        saveButton.setOnClickListener(this);
        root.addView(saveButton);
        setContentView(root);

        // Only an edit has something to load; a new topic starts with empty fields.
        if (!StringUtils3.isEmpty(topicId)) {
            loadTopic();
        }
    }

    private void loadTopic() {
        // The button stays off until the topic arrives, so a save can't send the fields before the
        // existing text is put in them; onLoadFinished turns it back on in both outcomes.
        saveButton.setEnabled(false);
        Bundle args = new Bundle();
        // The group id and topicId must be decimal integers here, since Integer.parseInt throws on
        // anything else.
        args.putString("url", ApiUrls.getTopicDetailUrl(LoginSession.getInstance(this).getUid(),
                Integer.parseInt(group.getId()), Integer.parseInt(topicId)));
        getSupportLoaderManager().initLoader(LOADER_TOPIC, args, new LoaderManager.LoaderCallbacks<TData<Topic>>() {
            @Override
            public Loader<TData<Topic>> onCreateLoader(int id, Bundle args) {
                return new DepDataLoader<Topic>(CreateTopicActivity.this, args, Topic.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TData<Topic>> loader, TData<Topic> data) {
                // Destroying the finished loader keeps LoaderManager from handing the same result
                // back later, for example after the activity is recreated.
                getSupportLoaderManager().destroyLoader(LOADER_TOPIC);
                saveButton.setEnabled(true);
                // A result of 1 with data counts as success; otherwise the fields keep what they
                // had and the error message is shown.
                if (data.getResult() == 1 && data.getData() != null) {
                    titleView.setText(data.getData().getTitle());
                    contentView.setText(data.getData().getContent());
                } else {
                    ToastUtils.showText(CreateTopicActivity.this, data.getErrorMsg());
                }
            }

            @Override
            public void onLoaderReset(Loader<TData<Topic>> loader) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        String title = titleView.getText().toString().trim();
        String content = contentView.getText().toString().trim();
        // Only a post with both parts blank is refused; a title without content, or content
        // without a title, is sent.
        if (StringUtils3.isEmpty(title) && StringUtils3.isEmpty(content)) {
            ToastUtils.showText(this, "内容不能为空");
            return;
        }
        // Stays disabled until the answer comes, so repeated taps don't send the topic twice.
        saveButton.setEnabled(false);
        Bundle args = new Bundle();
        // topicId is passed unchanged, so the same call serves a new topic (empty id) and an edit.
        args.putString("url", ApiUrls.getSaveTopicUrl(LoginSession.getInstance(this).getUid(), group.getId(),
                group.getBbsid(), topicId, title, content, null));
        // initLoader reuses a live loader with the same id and ignores the new args, so the old
        // one is dropped first to make this save use the current title and content.
        getSupportLoaderManager().destroyLoader(LOADER_SAVE);
        getSupportLoaderManager().initLoader(LOADER_SAVE, args, new LoaderManager.LoaderCallbacks<TData<String>>() {
            @Override
            public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
                return new DepDataLoader<String>(CreateTopicActivity.this, args, String.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
                getSupportLoaderManager().destroyLoader(LOADER_SAVE);
                saveButton.setEnabled(true);
                // Only result 1 closes the screen; on failure the button is enabled again and the
                // text stays for another try.
                if (data.getResult() == 1) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showText(CreateTopicActivity.this, data.getErrorMsg());
                }
            }

            @Override
            public void onLoaderReset(Loader<TData<String>> loader) {
            }
        });
    }
}
