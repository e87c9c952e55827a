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
import android.widget.FrameLayout;

import com.android.common.content.AsyncLoader;
import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.topic.ReplyEditorFragment;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.common.GsonHelper;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a new topic in a group. The arguments name the group either as a "group" parcelable or
 * as "groupId" and "bbsid" strings; "flagInfo" is sent along with the topic. The title, content and
 * pictures are written in a ReplyEditorFragment; the pictures picked on this phone are uploaded
 * (TopicReplyEditorActivity.uploadImages) and sent as the topic's img_data. Once the server takes
 * the topic, the activity finishes with RESULT_OK and an "args" bundle whose "NewTopicJson" holds
 * the topic the server returned.
 */
public class TopicEditorFragment extends LegacyFragment implements ReplyEditorFragment.OnSubmitListener {

    private static final int LOADER_SAVE = 1;

    private String groupId;
    private String bbsid;
    private String flagInfo;
    private ReplyEditorFragment editor;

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
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(R.id.flReplyEditor);
        editor = (ReplyEditorFragment) getChildFragmentManager().findFragmentById(R.id.flReplyEditor); // kept over a rebuild
        if (editor == null) {
            editor = ReplyEditorFragment.newInstance(new Bundle());
            getChildFragmentManager().beginTransaction().replace(R.id.flReplyEditor, editor).commit();
        }
        editor.setOnSubmitListener(this);
        if (getLoaderManager().getLoader(LOADER_SAVE) != null) { // a topic still being sent when the screen was turned answers this one
            getLoaderManager().initLoader(LOADER_SAVE, null, saveCallbacks);
        }
        return root;
    }

    @Override
    public void onSubmit(final String title, final String content, List<AtToInfo> atToInfoList,
                         List<ImageItem> imageItems, List<Attachment> attachments) {
        if (getLoaderManager().getLoader(LOADER_SAVE) != null) { // sent already, its answer still on its way
            return;
        }
        final List<ImageItem> images = new ArrayList<ImageItem>(imageItems);
        new AsyncLoader() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    return GsonHelper.getGson().toJson(TopicReplyEditorActivity.uploadImages(images));
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object imgData) {
                if (isUnavailable()) {
                    return;
                }
                if (imgData instanceof Exception) {
                    editor.resetPublishState();
                    Exception e = (Exception) imgData; // a refused upload (IllegalStateException) carries the server's reason
                    ToastUtils.showText(getActivity(), e instanceof IllegalStateException && !StringUtils3.isEmpty(e.getMessage())
                            ? e.getMessage() : ActivityUtils.getErrorMessage(getActivity(), e));
                } else {
                    save(title, content, (String) imgData);
                }
            }
        }.execute();
    }

    @Override
    public void onSubmitWithType(int r, String title, String contentText, List<AtToInfo> atToInfoList,
                                 List<ImageItem> imageItems, List<Attachment> attachments) {
        // The editor is given no replyType, so it sends through onSubmit.
    }

    private void save(String title, String content, String imgData) {
        // Posted, with the flag info as a form field.
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (!StringUtils3.isEmpty(flagInfo)) {
            pairs.add(new BasicNameValuePair("flagInfo", flagInfo));
        }
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getSaveTopicUrl(LoginSession.getInstance(getActivity()).getUid(), groupId,
                bbsid, "", title, content, imgData));
        args.putSerializable("nameValuePairs", pairs);
        getLoaderManager().destroyLoader(LOADER_SAVE);
        getLoaderManager().initLoader(LOADER_SAVE, args, saveCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<TData<JSONObject>> saveCallbacks = new LoaderManager.LoaderCallbacks<TData<JSONObject>>() {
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
                editor.resetPublishState();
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
    };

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
