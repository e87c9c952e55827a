/*
 * search builds the first-page search address from the trimmed keyword and the order argument,
 * then restarts the loader with it. onLoadFinished swaps the results into items, which the adapter
 * was given, and notifies the adapter. Each finished load destroys its loader, so the next search
 * gets a new one from onCreateLoader. reset clears the keyword and the results and tells the
 * search host's listener.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteDynamicListLoader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.search.SearchPanel;
import com.elnoren.mobile.search.SearchStateListener;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the dynamics (shared notes, topics, resources) of the user's circle by keyword on the
 * server, in the "order" given as argument, and lists them; a shared note opens ShowNoteActivity.
 */
public class ShareDynamicSearchFragment extends Fragment implements SearchPanel, LoaderManager.LoaderCallbacks<TDataDynamicList<DynamicDataInfo>> {

    /**
     * Where the recommendations shown with the first page of the dynamic list are cached in the
     * dynamic cache table (its dynamic type and group id columns).
     */
    public static final int RECOMMEND_CACHE_TYPE = 100;
    public static final String RECOMMEND_CACHE_KEY = "dynamic_recommend";

    /**
     * Names this fragment's single loader in its LoaderManager; restartLoader and destroyLoader
     * must use the same id.
     */
    private static final int LOADER_ID = 0x7a03;
    /**
     * Each search asks for page 1 with this many entries; no later page is requested here.
     */
    private static final int PAGE_SIZE = 20;

    private ListView listView;
    private ShareDynamicListAdapter adapter;
    private final List<Parcelable> items = new ArrayList<Parcelable>();

    /**
     * Passed unchanged into the search address; 0 when the argument is absent.
     */
    private int order;
    private String keyword;
    private SearchStateListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            order = getArguments().getInt("order", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        listView = new ListView(context);
        listView.setId(R.id.listView);
        listView.setBackgroundColor(0xffffffff);
        adapter = new ShareDynamicListAdapter(context);
        adapter.setItems(items);
        adapter.setContentItemListener(new NoteActionListener() {
            @Override
            public void onDynamicClick(DynamicDataInfo info) {
                // Only entries that carry a note open anything; tapping a topic or a resource does
                // nothing here.
                NoteInfo note = info.getNote();
                if (note != null) {
                    Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
                    intent.putExtra("noteId", note.getCid());
                    startActivity(intent);
                }
            }
        });
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public Loader<TDataDynamicList<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
        // Built from the args that restartLoader passed, so the "url" set in search is what this
        // loader fetches.
        return new NoteDynamicListLoader<DynamicDataInfo>(getActivity(), args, DynamicDataInfo.class, false);
    }

    @Override
    public void onLoadFinished(Loader<TDataDynamicList<DynamicDataInfo>> loader, TDataDynamicList<DynamicDataInfo> data) {
        // The loader is destroyed as soon as its result arrives, so it is not kept around to
        // deliver this result again and the next restartLoader starts a fresh load.
        getLoaderManager().destroyLoader(LOADER_ID);
        items.clear();
        // Result code 1 means success; any other code leaves the list empty, with a toast only
        // when the server sent an error message.
        if (data.getResult() == 1) {
            items.addAll(data.getData().getList());
        } else if (!TextUtils.isEmpty(data.getErrorMsg())) {
            ToastUtils.showText(getActivity(), data.getErrorMsg());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<TDataDynamicList<DynamicDataInfo>> loader) {
    }

    @Override
    public void setListener(SearchStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {
        keyword = null;
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * A blank keyword clears the results.
     */
    @Override
    public void search(String keyword) {
        // A null or all-blank keyword clears the results instead of querying; for example, "  "
        // trims to "" and resets.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            reset();
            return;
        }
        this.keyword = keyword.trim();
        Bundle args = new Bundle();
        // The keyword is trimmed before it goes into the address, and every search starts at page
        // 1.
        args.putString("url", ApiUrls.getDynamicSearchUrl(getActivity(), this.keyword, order, 1, PAGE_SIZE));
        // restartLoader drops a load still running under this id, so only the latest keyword's
        // results reach onLoadFinished.
        getLoaderManager().restartLoader(LOADER_ID, args, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
