/*
 * Shows the signed-in user's follow list page by page, fetching one page URL at a time through a
 * Loader. onActivityCreated reads ui_flag and isfollower from the arguments, builds the adapter
 * over persons and wires the next-page callback. onResume then records the scroll spot and reloads
 * from page one each time the fragment shows. Each finished page merges new persons into persons,
 * takes totalCount from a page that arrives into an empty list, and passes the list to
 * onPersonsLoaded. That method fetches follow states and may pull further pages until the
 * remembered row exists. A follow-button tap opens ValidateFriendActivity for a result, and the
 * follow states are fetched again afterwards.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.friend.AttentionManager;
import com.elnoren.mobile.contacts.widget.NoDataTipView;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.util.ToastUtils;
import com.gartetor.widget.PullToRefreshAndLoadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's follow list: the people the user follows (argument "isfollower" 1) or the
 * user's followers (0), 20 a page, with a follow button on each row. With "ui_flag" 11 the list is
 * shown inside another screen, which has the title bar.
 */
public class BaseContactPersonFragment extends Fragment implements View.OnClickListener,
        ContactListAdapter.OnFollowClickListener, AdapterView.OnItemClickListener {

    /**
     * Only one loader runs at a time: it is destroyed before each new page request and again when
     * the page arrives.
     */
    private static final int LOADER_ID = 87;
    /**
     * The next page number is persons.size() / PAGE_SIZE + 1, so with 40 people loaded the request
     * is for page 3.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Matched in onActivityResult to tell the validation screen's result from other results.
     */
    private static final int REQUEST_VALIDATE = 661;

    protected Context context;
    protected List<ContactPersonInfo> persons = new ArrayList<>();
    protected PullToRefreshAndLoadListView listView;
    protected NoDataTipView emptyView;
    protected View loadingView;
    protected TextView countView;
    protected TextView titleView;
    protected ContactListAdapter adapter;
    protected AttentionManager attentionManager;
    /** ui_flag of the arguments. */
    protected int mode;
    /**
     * 1 lists the people the user follows and picks the matching title and tip; any other value is
     * treated as followers. It is also passed to getFollowListUrl.
     */
    private int followType;
    /**
     * The server's total for the list, taken only when a page arrives into an empty list;
     * refreshFooter and the count label use it.
     */
    protected int totalCount;
    /** The row at the list's top when it was left, and its offset; the reload on coming back puts it there again (-1: none). */
    private int shownPosition = -1;
    private int shownTop;
    protected boolean reloading; // the rows shown stay until the reload's first page comes

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attentionbase_list, container, false);
        listView = (PullToRefreshAndLoadListView) view.findViewById(R.id.lvSharedData);
        emptyView = (NoDataTipView) view.findViewById(R.id.vg_no_list_tip);
        loadingView = view.findViewById(R.id.viewLoading);
        countView = (TextView) view.findViewById(R.id.tvCount);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setOnClickListener(this);
        view.findViewById(R.id.btnLeft).setOnClickListener(this);
        view.findViewById(R.id.viewReload).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("ui_flag");
            followType = args.getInt("isfollower");
        }
        // Inside another screen, the title bar, back button and title are all hidden.
        if (mode == 11) {
            getView().findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
            getView().findViewById(R.id.btnLeft).setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(followType == 1 ? "我关注的人" : "关注我的人");
        }
        // A hook that does nothing here.
        onTitleUpdated();
        attentionManager = new AttentionManager(context);
        // The adapter is attached to listView only when a page arrives into an empty list, not
        // here.
        adapter = new ContactListAdapter(context, persons);
        adapter.setAttentionManager(attentionManager);
        adapter.setOnFollowClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNextPage();
            }
        });
        updateTipText();
        // Before any load, persons.size() and totalCount are both 0, so the list starts with no
        // more data to load.
        refreshFooter();
    }

    /** Loads the list each time it shows: a person unfollowed on his card (opened from his picture) is gone on Back. */
    @Override
    public void onResume() {
        super.onResume();
        // getChildAt(0) is null when no rows are laid out, as on the first show, which leaves
        // shownPosition at -1 so the first page is not scrolled.
        View top = listView.getChildAt(0);
        shownPosition = top == null ? -1 : listView.getFirstVisiblePosition();
        shownTop = top == null ? 0 : top.getTop();
        reloadPersons();
    }

    protected void onTitleUpdated() {
    }

    protected void updateTipText() {
        emptyView.setTipText(followType == 1 ? "你还没有关注任何人哦" : "还没有任何人关注你");
    }

    protected void reloadPersons() {
        // reloading makes loadPersons ask for page 1 and makes the arriving page replace persons
        // instead of adding to them.
        reloading = true;
        loadPersons();
    }

    protected void loadNextPage() {
        loadPersons();
    }

    protected void onRetry() {
        loadNextPage();
    }

    protected void refreshFooter() {
        // For example, 20 people loaded of 45 gives true; 45 of 45 gives false.
        listView.setHasMoreData(persons.size() < totalCount);
    }

    /**
     * Called after each page with every person loaded so far; loads their follow states.
     */
    protected void onPersonsLoaded(List<ContactPersonInfo> persons) {
        // loadStates answers later, so rows are redrawn now and again when the states arrive.
        attentionManager.loadStates(persons, new com.gartetor.task.TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                adapter.notifyDataSetChanged();
            }
        });
        adapter.notifyDataSetChanged();
        // Example: shownPosition 30 and totalCount 45. After page 1, persons has 20 rows, so page
        // 2 is loaded. After page 2 there are 40 rows, so the else branch scrolls to row 30 at its
        // old offset and clears shownPosition.
        if (shownPosition >= persons.size() && persons.size() < totalCount) { // that row is on a later page: it is loaded first
            loadNextPage();
        } else if (shownPosition >= 0) { // the first page of a reload, after a person's card say: the list stays where it was
            listView.setSelectionFromTop(shownPosition, shownTop);
            shownPosition = -1;
        }
    }

    /**
     * Loads the next page of the signed-in user's list.
     */
    protected void loadPersons() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE); // said again by an empty answer, not under the wait
        // Destroying the loader first makes initLoader create a new loader with the new URL,
        // instead of reusing the existing loader under LOADER_ID with the old arguments.
        final LoaderManager loaderManager = getLoaderManager();
        loaderManager.destroyLoader(LOADER_ID);
        // A reload always asks for page 1; otherwise the page follows from how many people are
        // loaded.
        int pageNum = reloading ? 1 : persons.size() / PAGE_SIZE + 1;
        String url = ApiUrls.getFollowListUrl(followType, -1, ApiUrls.getPuid(context), ApiUrls.getUid(context),
                pageNum, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID, args, new LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>>() {
            @Override
            public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
                return new DataListLoader<ContactPersonInfo>(context, args, ContactPersonInfo.class, false);
            }

            @Override
            public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> result) {
                // Destroyed once the page has arrived, so a later initLoader does not deliver this
                // page again.
                loaderManager.destroyLoader(LOADER_ID);
                loadingView.setVisibility(View.GONE);
                listView.onLoadComplete();
                if (result.getResult() == 1) {
                    // If a reload fails, reloading stays true, so the next loadNextPage also asks
                    // for page 1.
                    if (reloading) {
                        persons.clear();
                        reloading = false;
                    }
                    // A page arriving into an empty list sets totalCount and attaches the adapter;
                    // later pages leave both as they are.
                    if (persons.isEmpty()) {
                        totalCount = result.getData().getAllCount();
                        listView.setAdapter(adapter);
                    }
                    List<ContactPersonInfo> list = result.getData().getList();
                    if (list != null) {
                        for (ContactPersonInfo p : list) {
                            // Skips people who are already listed, judged by ContactPersonInfo's
                            // equals, for example when an entry shifts onto the next page between
                            // requests.
                            if (!persons.contains(p)) {
                                persons.add(p);
                            }
                        }
                    }
                    onPersonsLoaded(persons);
                    // With a total of 0 the count label is hidden; otherwise it shows the total,
                    // for example 人员数量(45).
                    if (totalCount == 0) {
                        countView.setVisibility(View.GONE);
                    } else {
                        countView.setVisibility(View.VISIBLE);
                        countView.setText("人员数量(" + totalCount + ")");
                    }
                    refreshFooter();
                } else {
                    String errorMsg = result.getErrorMsg();
                    // Uses the server's message when there is one, otherwise a generic failure
                    // text.
                    ToastUtils.showText(context, TextUtils.isEmpty(errorMsg) ? "加载失败" : errorMsg);
                }
                // The empty tip shows only after a successful answer with no people; after a
                // failure it stays hidden.
                emptyView.setVisibility(result.getResult() == 1 && persons.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {
            }
        });
    }

    /** A tap on a person opens his card, as the other person lists do. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the item from the adapter view instead of indexing persons, and ignores positions
        // that do not hold a ContactPersonInfo.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ContactPersonInfo) {
            LoginInfoActivity.start(getActivity(), ((ContactPersonInfo) item).getUid(), ((ContactPersonInfo) item).getPuid());
        }
    }

    @Override
    public void onFollowClick(ContactPersonInfo person, boolean follow) {
        // Started from this fragment (the extras of ValidateFriendActivity.startByIdAndPid), so the
        // result comes back here whatever the host activity does with results.
        Intent intent = new Intent(getActivity(), ValidateFriendActivity.class);
        // The person's uid and puid identify the friend on the validation screen.
        intent.putExtra("friendid", person.getUid());
        intent.putExtra("friendPid", person.getPuid());
        // false for a follow and true for an unfollow.
        intent.putExtra("removeFriend", !follow);
        intent.putExtra("animType", -1);
        startActivityForResult(intent, REQUEST_VALIDATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result triggers a refresh: the AttentionManager cache is cleared, then follow
        // states for every loaded person are fetched and the rows are redrawn when they arrive.
        if (requestCode == REQUEST_VALIDATE && resultCode == android.app.Activity.RESULT_OK) {
            attentionManager.clearCache();
            attentionManager.loadStates(persons, new com.gartetor.task.TaskCallback2() {
                @Override
                public void onPostExecute(Object result) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The back button hands control to the activity's own Back handling.
        if (v.getId() == R.id.btnLeft) {
            getActivity().onBackPressed();
        }
    }
}
