/*
 * Searches groups on line for a keyword and lists their names. onActivityCreated builds the
 * adapter over the groups list and runs the first search from the "keyword" argument. search
 * cancels any running task, fetches in the background, and back on the main thread replaces the
 * contents of groups and refreshes the adapter. groups is the adapter's own backing list, so it is
 * changed in place and never replaced. A running task is cancelled again in onDestroy.
 */
package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupParser;
import com.gartetor.to.TDataList;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups found on line for a keyword (GroupOnLineSearchActivity); the first search uses the
 * argument "keyword". The reply is read by GroupParser.fetchGroupList.
 */
public class SearchGroupFragment extends ListFragment {

    /**
     * Backing list handed to the adapter; what is cleared or added here is what the rows show
     * after notifyDataSetChanged.
     */
    private List<Group> groups = new ArrayList<>();
    private ArrayAdapter<Group> adapter;
    private AsyncTask<String, Void, TDataList<Group>> searchTask;

    public static SearchGroupFragment newInstance(Bundle args) {
        SearchGroupFragment fragment = new SearchGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // simple_list_item_1 rows are TextViews, so the cast holds; the row shows the group's name
        // rather than the item's toString(), which ArrayAdapter would use by default.
        adapter = new ArrayAdapter<Group>(getActivity(), android.R.layout.simple_list_item_1, groups) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getName());
                return view;
            }
        };
        setListAdapter(adapter);
        setEmptyText("没有找到相关小组");
        // search uses adapter, so the first search can only run after the adapter is set.
        search(getArguments().getString("keyword"));
    }

    /**
     * True while no search can be shown: before the list exists, or once the screen is closing.
     */
    public boolean isUnavailable() {
        return adapter == null || getActivity() == null || getActivity().isFinishing();
    }

    public void search(String keyword) {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older, slower
        // reply cannot overwrite the results of a newer keyword.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        // An empty keyword clears the list without sending a request.
        if (StringUtils3.isEmpty(keyword)) {
            groups.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        final Context appContext = getActivity().getApplicationContext();
        searchTask = new AsyncTask<String, Void, TDataList<Group>>() {
            @Override
            protected TDataList<Group> doInBackground(String... params) {
                return GroupParser.fetchGroupList(params[0], appContext);
            }

            @Override
            protected void onPostExecute(TDataList<Group> result) {
                // The reply may arrive after the screen started closing; then the list is left as
                // it is.
                if (isUnavailable()) {
                    return;
                }
                groups.clear();
                groups.addAll(result.getData().getList());
                adapter.notifyDataSetChanged();
            }
        };
        // The whole request URL is the task's single parameter, read back as params[0]; the
        // keyword goes through NetworkUtils2.encode before it is appended.
        searchTask.execute(ApiUrls.getServer() + "/apis/group/search?keyword=" + NetworkUtils2.encode(keyword));
    }

    @Override
    public void onDestroy() {
        // A pending search cancelled here never reaches onPostExecute.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        super.onDestroy();
    }
}
