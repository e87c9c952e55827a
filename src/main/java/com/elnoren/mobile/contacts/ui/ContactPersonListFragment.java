/*
 * Shows a paged list of the people one user follows, or of the people following them, fetched
 * through a DataListLoader from a URL built by ApiUrls. Each load destroys and re-creates one
 * loader under a fixed id, and its result handler appends unseen persons, updates the count label
 * and tells the list whether more pages remain. The reloading flag, set by reloadPersons, makes
 * the next successful page replace the rows instead of extending them. The "user" argument has to
 * be present, since updateTipText, loadPersons and the title click all read it.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.login.ui.UserProfileHelper;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.util.List;

public class ContactPersonListFragment extends BaseContactPersonFragment {
    private static int LOADER_ID = 88;
    private static int PAGE_SIZE = 20;
    private int followType = 0;
    private UserInfo user;
    protected LoaderManager loaderManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read before the super call so that user and followType are already set
        // when the base setup runs.
        loaderManager = getLoaderManager();
        Bundle bundle = getArguments();
        if (bundle != null) {
            user = (UserInfo) bundle.getSerializable("user");
            // getInt gives 0 when the key is missing. Value 1 means the people this user follows,
            // any other value the people following them, as the empty-list tip words it.
            followType = bundle.getInt("isfollower");
        }
        super.onActivityCreated(savedInstanceState);
        listView.onLoadComplete();
    }

    @Override
    protected void onTitleUpdated() {
    }

    @Override
    protected void reloadPersons() {
        reloading = true; // the rows shown stay until the reload's first page comes
        loadPersons();
    }

    @Override
    protected void updateTipText() {
        // Sex 1 picks one pronoun, 0 the other, and any other value falls back to "ta".
        int sex = user.getSex();
        String she = "ta";
        if (sex == 1) {
            she = "他";
        } else if (sex == 0) {
            she = "她";
        }
        if (followType == 1) {
            emptyView.setTipText(she + "还没有关注任何人哦");
        } else {
            emptyView.setTipText("还没有任何人关注" + she);
        }
    }

    protected void loadPersons() {
        loadingView.setVisibility(View.VISIBLE);
        // The old loader is destroyed first so that initLoader builds a new one with the new URL
        // instead of reusing the finished one.
        loaderManager.destroyLoader(LOADER_ID);
        // The page number comes from the rows held. A reload asks for page 1; 40 rows ask for
        // 40/20+1 = 3; 45 rows give 45/20+1 = 3, and the remainder 5 raises it to 4.
        int pageNum = reloading ? 1 : persons.size() / PAGE_SIZE + 1;
        if (!reloading && persons.size() % PAGE_SIZE > 0) {
            pageNum++;
        }
        String url = ApiUrls.getFollowListUrl(followType, -1, user.getPuid(), user.getId(), pageNum, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID, args, new LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>>() {
            @Override
            public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
                return new DataListLoader<ContactPersonInfo>(context, args, ContactPersonInfo.class, false);
            }

            @Override
            public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> result) {
                handleResult(loader, result);
            }

            @Override
            public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {
            }

            public void handleResult(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> result) {
                // Destroying the loader here lets the next initLoader with the same id start a
                // fresh load.
                loaderManager.destroyLoader(LOADER_ID);
                loadingView.setVisibility(View.GONE);
                listView.onLoadComplete();

                if (result.getResult() == 1) {
                    if (reloading) {
                        persons.clear();
                        reloading = false;
                    }
                    // The total and the adapter are taken only when the list is empty, that is,
                    // from the first page after a start or a reload.
                    if (persons.isEmpty()) {
                        totalCount = result.getData().getAllCount();
                        listView.setAdapter(adapter);
                    }

                    // appendPersons drops duplicates from the result list itself before adding the
                    // rest.
                    appendPersons(result.getData().getList());
                    adapter.notifyDataSetChanged();
                    onPersonsLoaded(persons);

                    if (totalCount == 0) {
                        countView.setVisibility(View.GONE);
                    } else {
                        countView.setVisibility(View.VISIBLE);
                        countView.setText("人员数量(" + totalCount + ")");
                    }

                    // More pages are offered only while fewer rows are held than the total; with a
                    // total of 45 and 40 rows, the list still asks for more.
                    if (persons.size() >= totalCount) {
                        listView.setHasMoreData(false);
                    } else {
                        listView.setHasMoreData(true);
                    }
                } else {
                    String errorMsg = result.getErrorMsg();
                    // An error without a message shows a generic load-failed text.
                    if (StringUtils3.isEmpty(errorMsg)) {
                        errorMsg = "加载失败";
                    }
                    ToastUtils.show(context, errorMsg);
                }
                if (result.getResult() == 1 && persons.isEmpty()) { // a failed load says nothing of his follows
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void refreshFooter() {
        super.refreshFooter();
        // With followType 0 or 1, or any non-zero mode, the footer and its more-data state are
        // switched on again after the base refresh.
        if (mode != 0 || (followType == 1 || followType == 0)) {
            listView.setHasMoreData(true);
            listView.setFooterVisible(true);
        }
    }

    @Override
    protected void loadNextPage() {
        loadPersons();
    }

    @Override
    protected void onRetry() {
        // A retry runs the same load, which works out the page again from the rows held now.
        loadNextPage();
    }

    // adds only the persons not already in the list
    private void appendPersons(List<ContactPersonInfo> list) {
        // A null page adds nothing.
        if (list == null) {
            return;
        }
        // The loop runs backwards so that removing index i does not shift entries still to be
        // checked. contains uses ContactPersonInfo's equals, and only rows already held are
        // checked, so two equal entries in one page are both kept.
        for (int i = list.size() - 1; i >= 0; i--) {
            ContactPersonInfo p = list.get(i);
            if (persons.contains(p)) {
                list.remove(i);
            }
        }
        persons.addAll(list);
    }

    @Override
    public void onClick(View v) {
        // A title tap opens the profile of the user whose list this is; the base click handling
        // still runs afterwards.
        if (v.getId() == R.id.tvTitle) {
            UserProfileHelper.openUserPage(context, user.getPuid());
        }
        super.onClick(v);
    }

}
