/*
 * Fetches the user's homework on a plain background thread and parses the JSON with org.json and
 * Gson. The fetch runs after the host activity is created, not on every resume. The result is
 * posted to the main thread, which replaces the contents of the shared homeworks list and
 * refreshes HomeworkAdapter. An empty-state text is added on top of the list in a FrameLayout and
 * is shown only when the new list is empty. A tap asks the adapter for the homework at that
 * position and opens its task URL in WebAppViewerActivity.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.HomeworkInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's homework from all courses (HomeworkListActivity with "type" TYPE_HOMEWORK); a tap
 * opens the homework's page.
 */
public class HomeworkListFragment extends BaseFragment {

    public static final String TYPE_HOMEWORK = "homework";

    private ListView listView;
    private TextView emptyView;
    /**
     * Written only inside the runOnUiThread block, so the adapter never sees it change off the
     * main thread.
     */
    private final List<HomeworkInfo> homeworks = new ArrayList<>();
    private HomeworkAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        listView = new ListView(getActivity());
        root.addView(listView);
        // Added after the list, so the FrameLayout draws it on top of the list.
        emptyView = new TextView(getActivity());
        emptyView.setText("暂无作业");
        // Hidden at first so it does not flash before the first response arrives.
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView);
        adapter = new HomeworkAdapter(getActivity(), homeworks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openHomework(adapter.getHomework(position));
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading here rather than in onResume means returning to the screen does not refresh the
        // list.
        loadHomeworks();
    }

    /**
     * GET /apis/homework/list?uid=: {"result":1,"data":[homework...]}.
     */
    private void loadHomeworks() {
        // Built before the thread starts, while getActivity() is still expected to return the
        // host, since the uid lookup needs it.
        final String url = Uri.parse(ApiUrls.getServer() + "/apis/homework/list").buildUpon()
                .appendQueryParameter("uid", ApiUrls.getUid(getActivity()))
                .build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread; parseHomeworks never returns null, so
                // addAll below always gets a list.
                final List<HomeworkInfo> list = parseHomeworks(NetworkUtils2.getString(url));
                final Activity activity = getActivity();
                // If the fragment was detached while the request ran, getActivity() is null and
                // the result is dropped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When BaseFragment's isFinishing() is true, the result is dropped without
                        // touching the views.
                        if (isFinishing()) {
                            return;
                        }
                        homeworks.clear();
                        homeworks.addAll(list);
                        adapter.notifyDataSetChanged();
                        // Decided after the swap, so a failed or blank response, which arrives as
                        // an empty list, also shows the empty text.
                        emptyView.setVisibility(homeworks.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns an empty list, never null, for blank text, a result other than 1, a missing data
     * array or any parse error; for example, {"result":0,"data":[]} gives an empty list.
     */
    private List<HomeworkInfo> parseHomeworks(String json) {
        List<HomeworkInfo> list = new ArrayList<>();
        if (StringUtils3.isBlank(json)) {
            return list;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optInt("result") == 1 && jsonObject.optJSONArray("data") != null) {
                // Re-serializes the org.json array so Gson can map it to HomeworkInfo objects
                // using the generic list type captured by TypeToken.
                List<HomeworkInfo> data = GsonHelper.getGson().fromJson(jsonObject.optJSONArray("data").toString(),
                        new TypeToken<List<HomeworkInfo>>() {}.getType());
                list.addAll(data);
            }
        } catch (Exception e) {
            // addAll is the last step in the try block, so any exception leaves the returned list
            // empty.
            e.printStackTrace();
        }
        return list;
    }

    private void openHomework(HomeworkInfo homework) {
        // Tapping a homework with no task URL does nothing.
        if (homework == null || StringUtils3.isBlank(homework.getDotaskurl())) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(homework.getDotaskurl());
        params.setTitle(homework.getTitle());
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        // The params travel as a single extra under "webViewerParams", the same key
        // LessonWebFragment uses for its arguments.
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
}
