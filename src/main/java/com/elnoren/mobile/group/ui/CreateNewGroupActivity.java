/*
 * Builds a form in code with name and introduction fields and a create button, and posts them with
 * the user's uid and folder id to the group create API through a loader with id LOADER_CREATE. The
 * button stays disabled while that loader runs; on a result of 1 the shared GroupManager list is
 * refreshed and the screen closes with RESULT_OK, otherwise the server's error message is toasted
 * and the button re-enabled. The loader outlives a screen turn, and onCreate reattaches to it.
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
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Creates a new group in the folder named by the intent's "folderid". The
 * name and introduction are posted to the server; once it takes them, the shared group list is
 * reloaded and the screen finishes with RESULT_OK.
 */
public class CreateNewGroupActivity extends BaseActivity2 implements View.OnClickListener {

    private static final int LOADER_CREATE = 1;

    private String folderId;
    private EditText nameView;
    private EditText introduceView;
    private Button createButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderId = getIntent().getStringExtra("folderid");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameView = new EditText(this);
        nameView.setId(R.id.et_name); // ids, so that a turned screen keeps the text
        nameView.setHint("小组名称");
        nameView.setSingleLine(true);
        root.addView(nameView);
        introduceView = new EditText(this);
        introduceView.setId(R.id.et_message);
        introduceView.setHint("小组简介");
        introduceView.setMinLines(3);
        root.addView(introduceView);
        createButton = new Button(this);
        createButton.setText("创建");
        createButton.setOnClickListener(this);
        root.addView(createButton);
        setContentView(root);
        if (getSupportLoaderManager().getLoader(LOADER_CREATE) != null) { // a create still running when the screen was turned answers this one
            // The button starts disabled because the reattached loader's delivery is what enables
            // it again.
            createButton.setEnabled(false);
            getSupportLoaderManager().initLoader(LOADER_CREATE, null, createCallbacks);
        }
    }

    @Override
    public void onClick(View v) {
        String name = nameView.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is refused.
        if (StringUtils3.isEmpty(name)) {
            ToastUtils.showText(this, "小组名称不能为空");
            return;
        }
        createButton.setEnabled(false);
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("uid", LoginSession.getInstance(this).getUid()));
        pairs.add(new BasicNameValuePair("name", name));
        pairs.add(new BasicNameValuePair("introduce", introduceView.getText().toString().trim()));
        pairs.add(new BasicNameValuePair("folderId", folderId));
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getServer() + "/apis/group/create");
        args.putSerializable("nameValuePairs", pairs);
        // initLoader reuses an existing loader with the same id and ignores new args, so the old
        // one is destroyed first to make this request carry these fields.
        getSupportLoaderManager().destroyLoader(LOADER_CREATE);
        getSupportLoaderManager().initLoader(LOADER_CREATE, args, createCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<TData<Group>> createCallbacks = new LoaderManager.LoaderCallbacks<TData<Group>>() {
            @Override
            public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
                // The args bundle holds the url and the name-value pairs built in onClick.
                return new DepDataLoader<Group>(CreateNewGroupActivity.this, args, Group.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
                // Destroyed on delivery, so a later onCreate finds no loader and neither disables
                // the button again nor has this result delivered a second time.
                getSupportLoaderManager().destroyLoader(LOADER_CREATE);
                createButton.setEnabled(true);
                // Result 1 is success; when the server refuses the create, the form keeps its text
                // so it can be corrected and sent again.
                if (data.getResult() == 1) {
                    // Reloads the shared group list in REFRESH mode so that it includes the new
                    // group.
                    GroupManager.getInstance(CreateNewGroupActivity.this)
                            .load(CreateNewGroupActivity.this, GroupManager.LoadMode.REFRESH);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showText(CreateNewGroupActivity.this, data.getErrorMsg());
                }
            }

            @Override
            public void onLoaderReset(Loader<TData<Group>> loader) {
            }
    };
}
