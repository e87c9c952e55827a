/*
 * Searches contacts for a keyword from two sources and merges them. One is a local lookup through
 * ContactPersonInfoDao on a background thread. The other is a remote search fetched by a loader
 * and cut to four people with distinct uids. The local result is merged on the handler's thread,
 * with remote people appended after local ones, and passed to the ListCallback. When remote
 * results arrive, the local search runs again so that the merged list includes them. Only one
 * search runs at a time, and a keyword given meanwhile is searched when the running one ends.
 */
package com.elnoren.mobile.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsManager {
    private static final int LOADER_ID = 69;
    /**
     * Passed to getContactSearchUrl and also used as the cap when deduplicating remote results.
     */
    private static final int MAX_RECENT = 4;
    private List<ContactPersonInfo> contacts = new ArrayList<>();
    private List<ContactPersonInfo> searchResults = new ArrayList<>();
    private List<ContactPersonInfo> recentContacts = new ArrayList<>();
    private ListCallback<ContactPersonInfo> resultCallback;
    private ContactPersonInfoDao contactDao;
    private Context context;
    private LoaderManager loaderManager;
    /**
     * Bound to the looper of the thread that builds the manager, so posted merges and callbacks
     * run there; the manager must be built on the main thread for them to land on it.
     */
    private Handler mainHandler = new Handler();
    private String keyword = "";
    private boolean searching = false;

    public RecentContactsManager(Context context, ListCallback listCallback, LoaderManager loaderManager) {
        this.context = context.getApplicationContext();
        this.resultCallback = listCallback;
        this.contactDao = ContactPersonInfoDao.getInstance(context);
        this.loaderManager = loaderManager;
    }

    public void search(String keyword) {
        this.keyword = keyword;
        // While a search is running only the keyword is updated; no second search starts, and that
        // keyword is searched once the running search finishes.
        if (searching) {
            return;
        }
        searching = true;
        // Remote results of the previous keyword are dropped before the new ones load.
        recentContacts.clear();
        loadContactsAsync(keyword);
        startRecentLoader(keyword);
    }

    private void loadContactsAsync(final String keyword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; the result is copied into contacts only on the
                // handler's thread.
                searchResults = contactDao.searchPersons(keyword);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        contacts.clear();
                        contacts.addAll(searchResults);
                        // searching is cleared before the keyword check so the follow-up search
                        // call below is not blocked. For example, giving a and then ab during the
                        // first search leaves keyword ab; when the results for a land, ab differs
                        // from a and a new search runs.
                        searching = false;
                        contacts.addAll(recentContacts);
                        resultCallback.onItemsLoaded(contacts);
                        if (!searching && !TextUtils.equals(keyword, RecentContactsManager.this.keyword)) {
                            search(RecentContactsManager.this.keyword);
                        }
                    }
                });
            }
        }).start();
    }

    private void startRecentLoader(String keyword) {
        // initLoader reuses an existing loader with the same id, so the old one is destroyed first
        // to make the new URL take effect.
        loaderManager.destroyLoader(LOADER_ID);
        String url = ApiUrls.getContactSearchUrl(keyword, 1, MAX_RECENT);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID, args, new RecentLoaderCallbacks());
    }

    /**
     * Keeps the first entry per uid in list order and stops at four: uids a, a, b, c, d, e give a,
     * b, c, d. The local search is then rerun with the current keyword, not necessarily the one
     * the remote request used, and its completion merges these entries in.
     */
    private void updateRecentContacts(List<ContactPersonInfo> contacts) {
        recentContacts.clear();
        boolean exists = false;
        for (ContactPersonInfo info : contacts) {
            exists = false;
            for (ContactPersonInfo contactPersonInfo : recentContacts) {
                if (info.getUid().equals(contactPersonInfo.getUid())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                recentContacts.add(info);
            }
            if (recentContacts.size() >= MAX_RECENT) {
                break;
            }
        }

        loadContactsAsync(keyword);
    }


    private final class RecentLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onRecentLoaded(loader, (TDataList<ContactPersonInfo>) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TDataList<ContactPersonInfo>> loader = null;
            if (id == LOADER_ID) {
                loader = new DataListLoader<ContactPersonInfo>(context, args, ContactPersonInfo.class, false);
            }
            return loader;
        }

        public void onRecentLoaded(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> result) {
            loaderManager.destroyLoader(LOADER_ID);
            // Any result code other than 1 is ignored, leaving the remote list empty after the
            // clear in search.
            if (result.getResult() != 1) {
                return;
            }
            updateRecentContacts(result.getData().getList());
        }


    }
}
