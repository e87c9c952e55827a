/*
 * Shows a group's admins in a GroupMemberAdapter and handles the adapter's delete and add
 * callbacks. The admin list is loaded through a loader once the view exists. Delete sends a
 * cancelAdmin request for that admin, and add opens SearchGroupMemberActivity for a result. Once
 * loaded, admins always ends with a null element; onDeleteClick skips that element and
 * onActivityResult inserts new admins before it.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The admins of a group ("groupInfo" argument) in a GroupMemberAdapter: the creator, the admins
 * and, last, the "add admin" row. Deleting an admin row takes the admin right away on the server;
 * the add row opens the member search, whose members made admin there are added to the list.
 */
public class SetAdminFragment extends Fragment implements GroupMemberAdapter.MemberActionListener {

    /**
     * Loading and cancelling use separate loader ids, so a cancel does not destroy a list load
     * that is still running.
     */
    private static final int LOADER_ADMINS = 65350;
    private static final int LOADER_CANCEL = 65351;
    /**
     * Used both as the request code and as the "intent_from" value handed to the search screen.
     */
    private static final int REQUEST_ADD_ADMIN = 44030;

    private Group group;
    private final List<GroupMember> admins = new ArrayList<GroupMember>();
    private GroupMemberAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        group = args.getParcelable("groupInfo");
        ListView listView = new ListView(getActivity());
        adapter = new GroupMemberAdapter(getActivity(), admins);
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no group argument, the list stays empty and nothing is requested.
        if (group != null) {
            loadAdmins();
        }
    }

    /**
     * Builds the user-and-group name-value pairs; callers append the member's uid to them.
     */
    private ArrayList<NameValuePair> groupPairs() {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("uid", LoginSession.getInstance(getActivity()).getUid()));
        pairs.add(new BasicNameValuePair("groupId", group.getId()));
        pairs.add(new BasicNameValuePair("bbsid", group.getBbsid()));
        return pairs;
    }

    private void loadAdmins() {
        Bundle args = new Bundle();
        args.putString("url", Uri.parse(ApiUrls.getServer() + "/apis/group/admins").buildUpon()
                .appendQueryParameter("uid", LoginSession.getInstance(getActivity()).getUid())
                .appendQueryParameter("groupId", group.getId())
                .appendQueryParameter("bbsid", group.getBbsid())
                .build().toString());
        // Destroyed first so initLoader starts a new load with these arguments instead of
        // returning an old result.
        getLoaderManager().destroyLoader(LOADER_ADMINS);
        getLoaderManager().initLoader(LOADER_ADMINS, args, new LoaderManager.LoaderCallbacks<TDataList<GroupMember>>() {
            @Override
            public Loader<TDataList<GroupMember>> onCreateLoader(int id, Bundle args) {
                return new DataListLoader<GroupMember>(getActivity(), args, GroupMember.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TDataList<GroupMember>> loader, TDataList<GroupMember> data) {
                getLoaderManager().destroyLoader(LOADER_ADMINS);
                if (getActivity() == null) {
                    return;
                }
                // On failure, the current list is kept and only a toast appears.
                if (data.getResult() != 1) {
                    ToastUtils.showText(getActivity(), data.getErrorMsg());
                    return;
                }
                // Clearing first keeps a repeated load from doubling the rows or the trailing
                // null.
                admins.clear();
                admins.addAll(data.getData().getList());
                // A null element is the adapter's "add admin" row.
                admins.add(null);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoaderReset(Loader<TDataList<GroupMember>> loader) {
            }
        });
    }

    @Override
    public void onDeleteClick(int position) {
        // The trailing null row is the add row, so a delete on it sends nothing.
        final GroupMember admin = admins.get(position);
        if (admin == null) {
            return;
        }
        ArrayList<NameValuePair> pairs = groupPairs();
        pairs.add(new BasicNameValuePair("memberUid", admin.getUid()));
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getServer() + "/apis/group/cancelAdmin");
        args.putSerializable("nameValuePairs", pairs);
        // Destroying the id first means a newer cancel replaces one still in flight; that earlier
        // cancel's answer is then not delivered here.
        getLoaderManager().destroyLoader(LOADER_CANCEL);
        getLoaderManager().initLoader(LOADER_CANCEL, args, new LoaderManager.LoaderCallbacks<TData<String>>() {
            @Override
            public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
                return new DepDataLoader<String>(getActivity(), args, String.class, true);
            }

            @Override
            public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
                getLoaderManager().destroyLoader(LOADER_CANCEL);
                if (getActivity() == null) {
                    return;
                }
                if (data.getResult() == 1) {
                    // Removed by reference rather than by position, because the list may have
                    // changed while the request ran.
                    admins.remove(admin);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showText(getActivity(), data.getErrorMsg());
                }
            }

            @Override
            public void onLoaderReset(Loader<TData<String>> loader) {
            }
        });
    }

    @Override
    public void onAddClick() {
        Bundle args = new Bundle();
        // The group and request code go in a bundle under "args", the same key the search screen's
        // result uses.
        args.putParcelable("groupInfo", group);
        args.putInt("intent_from", REQUEST_ADD_ADMIN);
        Intent intent = new Intent(getActivity(), SearchGroupMemberActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_ADD_ADMIN);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than an OK result for this request, with data attached, is ignored.
        if (requestCode != REQUEST_ADD_ADMIN || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bundle args = data.getBundleExtra("args");
        if (args == null) {
            return;
        }
        // MemberListFragment.onBackPressed writes this key as an ArrayList of GroupMember, which
        // makes the unchecked cast hold.
        ArrayList<GroupMember> added = (ArrayList<GroupMember>) args.getSerializable("setAdminMembers");
        if (added != null && !added.isEmpty()) {
            // New admins go before the trailing "add admin" row.
            admins.addAll(Math.max(0, admins.size() - 1), added);
            adapter.notifyDataSetChanged();
        }
    }
}
