/*
 * Searches the resources stored on the device for the signed-in owner, filtering them in a
 * background AsyncTask and showing the matches in the inherited list. search() cancels any running
 * task before it starts a new one, so only the latest keyword can fill results, while an empty
 * keyword just clears the list. results is the list the adapter was built with and the one that
 * taps read by position. onActivityCreated must run before any results can appear, because
 * onPostExecute drops them while adapter is null.
 */
package com.elnoren.mobile.main.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.ResSubjectAdapter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the user's own resources (folders, apps, channels, courses) stored on the device: a
 * resource is found when its shown name contains the keyword, ignoring case. A result opens as it
 * does in the resource list.
 */
public class MineSearchFragment extends ListFragment {

    private final List<Resource> results = new ArrayList<>();
    private ResSubjectAdapter adapter;
    private ResourceOpener opener;
    /**
     * The search in flight, if any; it is cancelled when a newer search replaces it and in
     * onDestroy.
     */
    private AsyncTask<String, Void, List<Resource>> searchTask;

    public static MineSearchFragment newInstance(Bundle args) {
        MineSearchFragment fragment = new MineSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ResSubjectAdapter(getActivity(), results);
        setListAdapter(adapter);
        setEmptyText("没有找到相关内容");
        opener = new ResourceOpener(getActivity());
    }

    /**
     * True while the fragment cannot show results: not attached, or its screen is closing.
     */
    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }

    public void search(final String keyword) {
        if (searchTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so an older, slower search cannot
            // overwrite newer results.
            searchTask.cancel(true);
        }
        if (StringUtils3.isEmpty(keyword)) {
            results.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // Needs an attached activity and a signed-in user; the owner id and the store are read
        // here on the main thread before the task runs.
        final String owner = LoginSession.getInstance(getActivity()).getUser().getId();
        final ResourceStore store = ResourceStore.getInstance(getActivity().getApplicationContext());
        searchTask = new AsyncTask<String, Void, List<Resource>>() {
            @Override
            protected List<Resource> doInBackground(String... params) {
                String key = params[0].toLowerCase(Locale.getDefault());
                List<Resource> found = new ArrayList<>();
                for (Resource resource : store.listByOwner(owner)) {
                    String name = ResourceConverter.nameOf(resource);
                    // Both sides are lower-cased in the default locale, so "Math" finds a resource
                    // named "Applied mathematics"; a resource whose shown name is null never
                    // matches.
                    if (name != null && name.toLowerCase(Locale.getDefault()).contains(key)) {
                        found.add(resource);
                    }
                }
                return found;
            }

            @Override
            protected void onPostExecute(List<Resource> found) {
                // Results that arrive after the screen closes, or before the adapter exists, are
                // dropped.
                if (isFinishing() || adapter == null) {
                    return;
                }
                results.clear();
                results.addAll(found);
                adapter.notifyDataSetChanged();
            }
        };
        searchTask.execute(keyword);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes results, the same list the adapter shows.
        opener.open(results.get(position));
    }

    @Override
    public void onDestroy() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        super.onDestroy();
    }
}
