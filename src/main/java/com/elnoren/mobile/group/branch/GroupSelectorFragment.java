/*
 * Flattens GroupManager's group tree into allGroups, filters it into shownGroups, and mirrors the
 * shown names into a plain ArrayAdapter of strings, so item i stands for shownGroups.get(i) after
 * the optional search header. Picks are kept in selectedGroups and matched by id rather than by
 * object, so ticks survive reloads that replace every Group. Every path ends in
 * finishWithSelection, which returns selectedGroups to the calling activity.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks groups among the signed-in user's groups (GroupManager's list, groups inside folders
 * included). "selectMode" 1 picks one group and returns at once; otherwise groups are ticked and
 * returned on back. The result is RESULT_OK with "selectedGroups" (a list of Group). In search
 * mode only the groups whose name holds the keyword are listed. Outside the search screen
 * (GroupSelectorSearchActivity) a 搜索 row opens it, and the groups picked there are this screen's.
 */
public class GroupSelectorFragment extends Fragment implements GroupManager.OnGroupsLoadedListener {

    public interface OnGroupsChangedListener {
        void onGroupsChanged(List<Group> selectedGroups);
    }

    private int selectMode;
    private boolean searchMode;
    private String keyword;
    private final List<Group> allGroups = new ArrayList<Group>();
    private final List<Group> shownGroups = new ArrayList<Group>();
    /**
     * Declared as ArrayList because putParcelableArrayListExtra requires one. Membership is tested
     * through indexOf by id, so a group appears here at most once.
     */
    private final ArrayList<Group> selectedGroups = new ArrayList<Group>();
    private ListView listView;
    /**
     * Holds names only. It must be rebuilt together with shownGroups, as filter does, or taps
     * would map to the wrong group.
     */
    private ArrayAdapter<String> adapter;
    private OnGroupsChangedListener onGroupsChangedListener;
    private static final int REQUEST_SEARCH = 1;

    public static GroupSelectorFragment newInstance(Bundle args) {
        GroupSelectorFragment fragment = new GroupSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnGroupsChangedListener(OnGroupsChangedListener listener) {
        this.onGroupsChangedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        selectMode = args.getInt("selectMode");
        listView = new ListView(getActivity());
        // With single pick the rows show no check marks; the multiple-choice layout shows them.
        listView.setChoiceMode(selectMode == 1 ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(getActivity(), selectMode == 1
                ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice);
        // The search screen hosts this fragment too; it gets no header, so its header count is 0
        // and positions start at the first group.
        if (!(getActivity() instanceof GroupSelectorSearchActivity)) {
            TextView searchRow = new TextView(getActivity());
            searchRow.setText(R.string.comment_serarch);
            listView.addHeaderView(searchRow);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < listView.getHeaderViewsCount()) {
                    // Passes on the same arguments, so the search screen uses the same selectMode.
                    // Its answer comes back through onActivityResult.
                    startActivityForResult(new Intent(getActivity(), GroupSelectorSearchActivity.class)
                            .putExtras(getArguments() == null ? new Bundle() : getArguments()), REQUEST_SEARCH);
                } else {
                    // Subtracts the header rows. For example, with the search row present, tapping
                    // position 3 picks shownGroups.get(2).
                    onGroupClick(shownGroups.get(position - listView.getHeaderViewsCount()));
                }
            }
        });
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GroupManager manager = GroupManager.getInstance(getActivity());
        manager.addListener(this);
        if (manager.isLoaded()) { // the groups kept from an earlier look show until the server's come
            // If the groups are not loaded yet, the list stays empty until onLoaded.
            showGroups();
        }
        // loadGroups always goes to the server, even when groups are already held. The null
        // listener is enough because this fragment hears the result through addListener.
        manager.loadGroups(getActivity(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-empty pick made in search finishes this screen, handing on the search's
        // result unchanged. A cancelled or empty search leaves this screen open with its own
        // ticks.
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && data != null
                && !data.<Group>getParcelableArrayListExtra("selectedGroups").isEmpty()) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        GroupManager.getInstance(getActivity()).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoaded(boolean success, String message) {
        if (getActivity() != null) {
            // The list is redrawn even on failure, so the groups already held stay listed while
            // the message is shown.
            showGroups();
            if (!success) {
                ToastUtils.show(getActivity(), message);
            }
        }
    }

    private void showGroups() {
        allGroups.clear();
        addGroups(GroupManager.getInstance(getActivity()).getGroupList());
        filter();
    }

    /**
     * Collects groups at any depth but never the folders themselves, so a folder cannot be picked.
     */
    private void addGroups(List<Group> list) {
        if (list == null) {
            return;
        }
        for (Group group : list) {
            if (group.getIsFolder() == 1) {
                addGroups(group.getList());
            } else {
                allGroups.add(group);
            }
        }
    }

    private void filter() {
        shownGroups.clear();
        for (Group group : allGroups) {
            // Outside search mode, or with an empty keyword, every group is listed; otherwise a
            // case-sensitive contains on the name decides, and a null name never matches.
            if (!searchMode || StringUtils3.isEmpty(keyword)
                    || (group.getName() != null && group.getName().contains(keyword))) {
                shownGroups.add(group);
            }
        }
        adapter.clear();
        for (Group group : shownGroups) {
            adapter.add(group.getName());
        }
        adapter.notifyDataSetChanged();
        // The ListView keeps check state by position, so after the rows are rebuilt the ticks are
        // set again by id, offset by the header rows.
        for (int i = 0; i < shownGroups.size(); i++) {
            listView.setItemChecked(i + listView.getHeaderViewsCount(), indexOf(selectedGroups, shownGroups.get(i)) >= 0);
        }
    }

    private static int indexOf(List<Group> list, Group group) {
        for (int i = 0; i < list.size(); i++) {
            // Compares ids, so a reloaded Group object with a known id counts as already selected.
            if (StringUtils3.isEqual(list.get(i).getId(), group.getId())) {
                return i;
            }
        }
        return -1;
    }

    private void onGroupClick(Group group) {
        // Single pick replaces any earlier selection with this group and returns at once.
        if (selectMode == 1) {
            selectedGroups.clear();
            selectedGroups.add(group);
            finishWithSelection();
            return;
        }
        // A second tap on a group removes it. The listener receives the live list itself, not a
        // snapshot.
        int index = indexOf(selectedGroups, group);
        if (index >= 0) {
            selectedGroups.remove(index);
        } else {
            selectedGroups.add(group);
        }
        if (onGroupsChangedListener != null) {
            onGroupsChangedListener.onGroupsChanged(selectedGroups);
        }
    }

    private void finishWithSelection() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedGroups", selectedGroups);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /** Search mode off ends the search: the ticked groups go back to the screen that opened it. */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        // Turning search off does not redraw the list; it ends the screen with the current
        // selection.
        if (!searchMode) {
            finishWithSelection();
            return;
        }
        // The adapter is null before onCreateView. The stored mode and keyword are applied later,
        // when showGroups calls filter.
        if (adapter != null) {
            filter();
        }
    }

    public void search(String keyword) {
        // The keyword is kept even before the view exists, and the first filter applies it.
        this.keyword = keyword;
        searchMode = true;
        if (adapter != null) {
            filter();
        }
    }

    /**
     * Back returns the ticked groups to the caller.
     */
    public void onBackPressed() {
        // In both modes, Back returns RESULT_OK with the current selection, which may be empty.
        finishWithSelection();
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }
}
