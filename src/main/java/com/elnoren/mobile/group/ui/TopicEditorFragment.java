package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Writes a new topic in a group. The arguments name the group either as a "group" parcelable or
 * as "groupId" and "bbsid" strings; "flagInfo" is sent along with the topic. Once the server takes
 * the topic, the activity finishes with RESULT_OK and an "args" bundle whose "NewTopicJson" holds
 * the topic the server returned.
 */
public class TopicEditorFragment extends LegacyFragment implements View.OnClickListener {

    private static final int LOADER_SAVE = 1;

    private String groupId;
    private String bbsid;
    private String flagInfo;
    private EditText titleView;
    private EditText contentView;
    private Button sendButton;

    public static TopicEditorFragment newInstance(Bundle args) {
        TopicEditorFragment fragment = new TopicEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Group group = args.getParcelable("group");
        if (group != null) {
            groupId = group.getId();
            bbsid = group.getBbsid();
        } else {
            groupId = args.getString("groupId");
            bbsid = args.getString("bbsid");
        }
        flagInfo = args.getString("flagInfo");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new EditText(inflater.getContext());
        titleView.setHint("标题");
        root.addView(titleView);
        contentView = new EditText(inflater.getContext());
        contentView.setHint("内容");
        contentView.setMinLines(5);
        root.addView(contentView);
        sendButton = new Button(inflater.getContext());
        sendButton.setText("发表");
        sendButton.setOnClickListener(this);
        root.addView(sendButton);
        return root;
    }

    @Override
    public void onClick(View v) {
        String title = titleView.getText().toString().trim();
        String content = contentView.getText().toString().trim();
        if (StringUtils3.isEmpty(title) && StringUtils3.isEmpty(content)) {
            ToastUtils.showText(getActivity(), "内容不能为空");
            return;
        }
        sendButton.setEnabled(false);
        // Posted, with the flag info as a form field.
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (!StringUtils3.isEmpty(flagInfo)) {
            pairs.add(new BasicNameValuePair("flagInfo", flagInfo));
        }
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getSaveTopicUrl(LoginSession.getInstance(getActivity()).getUid(), groupId,
                bbsid, "", title, content));
        args.putSerializable("nameValuePairs", pairs);
        getLoaderManager().destroyLoader(LOADER_SAVE);
        getLoaderManager().initLoader(LOADER_SAVE, args, new LoaderManager.LoaderCallbacks<TData<JSONObject>>() {
            @Override
            public Loader<TData<JSONObject>> onCreateLoader(int id, Bundle args) {
                return new DepDataLoader<JSONObject>(getActivity(), args, JSONObject.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TData<JSONObject>> loader, TData<JSONObject> data) {
                getLoaderManager().destroyLoader(LOADER_SAVE);
                if (isUnavailable()) {
                    return;
                }
                sendButton.setEnabled(true);
                if (data.getResult() == 1) {
                    Bundle result = new Bundle();
                    if (data.getData() != null) {
                        result.putString("NewTopicJson", data.getData().toString());
                    }
                    finishEditing(Activity.RESULT_OK, result);
                } else {
                    ToastUtils.showText(getActivity(), data.getErrorMsg());
                }
            }

            @Override
            public void onLoaderReset(Loader<TData<JSONObject>> loader) {
            }
        });
    }

    /**
     * Ends editing: the host activity finishes with resultCode and, when result is given, an
     * "args" extra holding it.
     */
    public void finishEditing(int resultCode, Bundle result) {
        Activity host = getActivity();
        if (host == null) {
            return;
        }
        if (result != null) {
            Intent data = new Intent();
            data.putExtra("args", result);
            host.setResult(resultCode, data);
        } else {
            host.setResult(resultCode);
        }
        host.finish();
    }
}
