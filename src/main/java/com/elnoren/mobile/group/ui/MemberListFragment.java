/*
 * Lists a group's members in a tip line above a ListView built in code. Pages are fetched one at a
 * time through a loader, and two member actions (remove, make admin) are offered on a long press.
 * members backs the adapter; page, hasMore and loading decide when a scroll to the end fetches the
 * next page, and acting allows one action request at a time. onCreateView reads the group and
 * keyword and builds the views, onViewCreated fetches the first page, and scrolling fetches the
 * rest. Subclasses hook in through readGroup, onMembersChanged, onMemberRemoved and reload.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group ("groupInfo" argument), page by page; with "searchContent" only the
 * members the server matches. A long press offers the actions the user may take on a member:
 * removing him (when the group's auth allows deleting members) and making him an admin (for the
 * group's creator). Members removed or made admin are collected in delMembers and
 * setAdminMembers; onBackPressed hands both to the caller under "args".
 */
public class MemberListFragment extends Fragment {

    /**
     * Two separate loader ids let a page load and a member action run at the same time, without
     * one destroying the other's loader.
     */
    private static final int LOADER_MEMBERS = 65340;
    private static final int LOADER_ACTION = 65341;

    /**
     * Filled only after the server confirms an action, and read by onBackPressed. The lists are
     * public so the hosting screen can read them as well.
     */
    public ArrayList<GroupMember> delMembers = new ArrayList<GroupMember>();
    public ArrayList<GroupMember> setAdminMembers = new ArrayList<GroupMember>();

    protected Group group;
    private String keyword;
    private final List<GroupMember> members = new ArrayList<GroupMember>();
    /**
     * Number of pages appended to members so far; the next request asks for page + 1. A value of 0
     * means the next non-empty page replaces the whole list.
     */
    private int page;
    private boolean hasMore = true;
    private boolean loading;
    private boolean acting; // a member's removal or admin rights on their way: another would drop their answer
    private GroupMemberAdapter adapter;
    private TextView tipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, group reads as null, and onViewCreated shows only the no-data tip.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        group = readGroup(args);
        keyword = args.getString("searchContent");

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // Opaque, as the search screen adds each search's results over the last one's (and the history).
        root.setBackgroundColor(0xFFFFFFFF);
        int padding = DensityUtil.dpToPx(getActivity(), 12);
        tipView = new TextView(getActivity());
        tipView.setGravity(Gravity.CENTER);
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setVisibility(View.GONE);
        root.addView(tipView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(getActivity());
        adapter = new GroupMemberAdapter(getActivity(), members);
        // Actions are offered on a long press here, so rows do not swipe to delete.
        adapter.setSwipeEnabled(false);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the position indexes members directly.
                showMemberActions(members.get(position));
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, more pages remain and nothing is loading.
                // page > 0 keeps scroll events from starting a load before the first page arrives
                // or while a reload at page 0 runs. Example: 20 rows with rows 12 to 19 visible
                // gives 12 + 8 >= 20, so the next page is fetched.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && hasMore && !loading && page > 0) {
                    loadNextPage();
                }
            }
        });
        // Height 0 with weight 1 makes the list fill the space left below the tip.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * The group whose members are listed, from the arguments.
     */
    protected Group readGroup(Bundle args) {
        // Returns null when the argument is missing; onViewCreated checks for that.
        return args.getParcelable("groupInfo");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (group == null) {
            showTip(getString(R.string.no_data));
            return;
        }
        loadNextPage();
    }

    /**
     * Always asks for page + 1 and adds the keyword only when one is set. The loader is destroyed
     * first so that initLoader runs with these arguments instead of reusing the last loader and
     * its result.
     */
    private void loadNextPage() {
        loading = true;
        showTip(getString(R.string.loading));
        Uri.Builder url = Uri.parse(ApiUrls.getServer() + "/apis/group/members").buildUpon()
                .appendQueryParameter("uid", LoginSession.getInstance(getActivity()).getUid())
                .appendQueryParameter("groupId", group.getId())
                .appendQueryParameter("bbsid", group.getBbsid())
                .appendQueryParameter("page", String.valueOf(page + 1));
        if (!StringUtils3.isEmpty(keyword)) {
            url.appendQueryParameter("keyword", keyword);
        }
        Bundle args = new Bundle();
        args.putString("url", url.build().toString());
        getLoaderManager().destroyLoader(LOADER_MEMBERS);
        getLoaderManager().initLoader(LOADER_MEMBERS, args, new LoaderManager.LoaderCallbacks<TDataList<GroupMember>>() {
            @Override
            public Loader<TDataList<GroupMember>> onCreateLoader(int id, Bundle args) {
                return new DataListLoader<GroupMember>(getActivity(), args, GroupMember.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TDataList<GroupMember>> loader, TDataList<GroupMember> data) {
                // Destroyed after use, so the next loadNextPage can start the same id again with
                // new arguments.
                getLoaderManager().destroyLoader(LOADER_MEMBERS);
                if (getActivity() != null) {
                    onMembersLoaded(data);
                }
            }

            @Override
            public void onLoaderReset(Loader<TDataList<GroupMember>> loader) {
            }
        });
    }

    /**
     * On a failed answer, page and hasMore stay as they were, so the next scroll to the end asks
     * for the same page again.
     */
    private void onMembersLoaded(TDataList<GroupMember> result) {
        loading = false;
        if (result.getResult() != 1) {
            String message = result.getErrorMsg();
            showTip(StringUtils3.isEmpty(message) ? getString(R.string.loading_failed) : message);
            return;
        }
        List<GroupMember> list = result.getData().getList();
        if (list.isEmpty()) {
            hasMore = false;
        } else {
            // Old rows are dropped only once the first page of a reload has arrived, so the list
            // never shows empty while it waits.
            if (page == 0) {
                members.clear();
            }
            page++;
            members.addAll(list);
            // Example: allCount 45 with pages of 20 leaves hasMore true after the first and second
            // pages (20, then 40 rows) and false after the third (45 rows).
            hasMore = result.getData().getAllCount() > members.size();
        }
        // Runs after each answer with result 1, including one with an empty page.
        onMembersChanged(members, result.getData().getAllCount());
        adapter.notifyDataSetChanged();
        if (members.isEmpty()) {
            showTip(getString(R.string.no_data));
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the members again from the first page.
     */
    protected void reload() {
        // Resetting page to 0 makes onMembersLoaded replace the current rows with the first page.
        page = 0;
        hasMore = true;
        loadNextPage();
    }

    /**
     * Called after each page with all members loaded so far and the server's total.
     */
    protected void onMembersChanged(List<GroupMember> members, int allCount) {
    }

    /**
     * Called after a member was removed from the group.
     */
    protected void onMemberRemoved(GroupMember member) {
    }

    private void showTip(String tip) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
    }

    /**
     * Removal is offered only when the group's auth reports delMem 1; a group without auth offers
     * no removal.
     */
    private boolean canDeleteMembers() {
        return group.getGroupAuth() != null && group.getGroupAuth().getDelMem() == 1;
    }

    private boolean isCreator() {
        return StringUtils3.isEqual(group.getCreaterId(), LoginSession.getInstance(getActivity()).getUid());
    }

    private void showMemberActions(final GroupMember member) {
        // The user's own row offers no actions.
        if (StringUtils3.isEqual(member.getUid(), LoginSession.getInstance(getActivity()).getUid())) {
            return;
        }
        final List<String> actions = new ArrayList<String>();
        if (canDeleteMembers()) {
            actions.add("移除成员");
        }
        // Only the group's creator may make admins, and only members whose manager flag is 0 are
        // offered it.
        if (isCreator() && member.getManager() == 0) {
            actions.add("设为管理员");
        }
        // Rows with no allowed action open no dialog at all.
        if (actions.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(member.getName())
                .setItems(actions.toArray(new String[actions.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is matched by label, not by index, because item 0 is the
                        // admin action whenever removal is not offered.
                        if ("移除成员".equals(actions.get(which))) {
                            runMemberAction(member, "/apis/group/removeMember", true);
                        } else {
                            runMemberAction(member, "/apis/group/setAdmin", false);
                        }
                    }
                }).show();
    }

    /**
     * Sends the user's uid, the group's id and bbsid, and the member's uid as name-value pairs to
     * the server address plus path. remove chooses what is updated locally once the server reports
     * result 1.
     */
    private void runMemberAction(final GroupMember member, String path, final boolean remove) {
        // A second tap while a request is in flight is dropped.
        if (acting) {
            return;
        }
        acting = true;
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("uid", LoginSession.getInstance(getActivity()).getUid()));
        pairs.add(new BasicNameValuePair("groupId", group.getId()));
        pairs.add(new BasicNameValuePair("bbsid", group.getBbsid()));
        pairs.add(new BasicNameValuePair("memberUid", member.getUid()));
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getServer() + path);
        args.putSerializable("nameValuePairs", pairs);
        getLoaderManager().destroyLoader(LOADER_ACTION);
        getLoaderManager().initLoader(LOADER_ACTION, args, new LoaderManager.LoaderCallbacks<TData<String>>() {
            @Override
            public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
                return new DepDataLoader<String>(getActivity(), args, String.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
                getLoaderManager().destroyLoader(LOADER_ACTION);
                // Cleared before the activity check, so the flag is not left set after the
                // fragment detaches.
                acting = false;
                if (getActivity() == null) {
                    return;
                }
                if (data.getResult() != 1) {
                    ToastUtils.showText(getActivity(), data.getErrorMsg());
                    return;
                }
                if (remove) {
                    delMembers.add(member);
                    // The row leaves the list only after the server confirms, and the member is
                    // also recorded in delMembers for the caller.
                    members.remove(member);
                    onMemberRemoved(member);
                    // The server pages by offset, so with a member fewer the next page would skip one:
                    // while pages are unloaded the list is loaded again from the first.
                    if (hasMore) {
                        page = 0;
                        loadNextPage();
                    }
                } else {
                    // Setting manager to 1 on the row keeps the admin action from being offered
                    // again for this member.
                    member.setManager(1);
                    setAdminMembers.add(member);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoaderReset(Loader<TData<String>> loader) {
            }
        });
    }

    /**
     * Hands the removed members and the new admins to the caller; the activity finishes itself.
     */
    public void onBackPressed() {
        // When the fragment is detached, no result is set.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Bundle result = new Bundle();
        result.putSerializable("delMembers", delMembers);
        result.putSerializable("setAdminMembers", setAdminMembers);
        Intent data = new Intent();
        data.putExtra("args", result);
        // RESULT_OK is set even when both lists are empty; the caller reads the bundle under
        // "args".
        activity.setResult(Activity.RESULT_OK, data);
    }
}
