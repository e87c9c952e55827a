/*
 * Each search cancels the previous AsyncTask and starts one against the subject search URL with
 * the keyword encoded. The task parses the reply with Gson in the background. On the main thread
 * it refills the fragment's own subjects list, which the adapter wraps, then notifies the adapter.
 * Results are dropped when the fragment is detached or closing, and a blank keyword clears the
 * list without a request.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.ui.SubjectAdapter;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Subjects found for a keyword (ResSubjectSearchActivity). The first search uses the argument
 * "keyword"; a subject opens SubjectActivity. The reply is {"data":[subject, ...]}.
 */
public class SearchResultFragment extends ListFragment {

    /**
     * The adapter holds this same list, so it must be changed in place, never replaced.
     */
    private List<SubjectData> subjects = new ArrayList<>();
    private SubjectAdapter adapter;
    private SearchTask searchTask;

    public static SearchResultFragment newInstance(Bundle args) {
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SubjectAdapter(getActivity(), subjects, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(adapter);
        setEmptyText("没有找到相关专题");
        // The arguments bundle must be set, as newInstance does; a missing or empty keyword clears
        // the list instead of searching.
        search(getArguments().getString("keyword"));
    }

    /**
     * True while the fragment cannot show results: not attached, or its screen is closing.
     */
    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }

    public void search(String keyword) {
        if (searchTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so an older, slower search cannot
            // overwrite newer results.
            searchTask.cancel(true);
        }
        if (StringUtils3.isEmpty(keyword)) {
            subjects.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        searchTask = new SearchTask();
        searchTask.execute(ApiUrls.getServer() + "/apis/subject/search?keyword=" + NetworkUtils2.encode(keyword));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row position indexes subjects directly, since the adapter shows that list in order.
        SubjectData subject = subjects.get(position);
        Intent intent = new Intent(getActivity(), SubjectActivity.class);
        intent.putExtra("title", subject.getName());
        intent.putExtra("id", subject.getMooc_courseId());
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Gson target for the reply shape; only the data array is read.
     */
    private static class SubjectDataList {
        List<SubjectData> data;
    }

    private class SearchTask extends AsyncTask<String, Void, List<SubjectData>> {
        @Override
        protected List<SubjectData> doInBackground(String... params) {
            String json = NetworkUtils2.getContent(params[0]);
            if (StringUtils3.isEmpty(json)) {
                // Null here, or unparsed data, makes onPostExecute clear the list, so a failed
                // search shows the empty text.
                return null;
            }
            SubjectDataList list = GsonHelper.getInstance().fromJson(json, SubjectDataList.class);
            return list == null ? null : list.data;
        }

        @Override
        protected void onPostExecute(List<SubjectData> result) {
            // Nothing is touched once the fragment can no longer show results.
            if (isFinishing()) {
                return;
            }
            subjects.clear();
            if (result != null) {
                subjects.addAll(result);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
