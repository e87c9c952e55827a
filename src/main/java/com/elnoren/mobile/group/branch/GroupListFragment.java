/*
 * Builds a title, a tip line and a list in code. shownGroups is the adapter's backing list, and
 * showGroups rebuilds it from GroupManager's shared list, either as one folder level or as the
 * search matches. The fragment registers as a GroupManager listener in onViewCreated and
 * unregisters in onDestroyView, so each finished load redraws the list. While filling the list it
 * sets each group's parent link, which Back uses to walk up and GroupNavigator.getFolderLevel uses
 * to count depth. Only the open folder's id survives recreation.
 */
package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.AddedGroupListAdapter;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's groups as GroupManager holds them. A folder entry opens its groups in place
 * (Back goes up again); a group opens its topic list. Arguments: "toolbarStyle" (a ToolbarStyle
 * ordinal; HIDE shows no title bar), "from" (1 = search results) and "keyword" (the first search).
 */
public class GroupListFragment extends Fragment implements GroupManager.OnGroupsLoadedListener {

    /**
     * Compared by ordinal with the "toolbarStyle" argument. A missing argument reads as 0, which
     * is SHOW.
     */
    public enum ToolbarStyle {
        SHOW, HIDE
    }

    private static final int FROM_SEARCH = 1;

    /**
     * Final and only ever refilled in place, so the list handed to AddedGroupListAdapter is the
     * same one showGroups updates before notifyDataSetChanged.
     */
    private final List<Group> shownGroups = new ArrayList<Group>();
    private AddedGroupListAdapter adapter;
    private TextView titleView;
    private TextView tipView;
    /**
     * The folder whose groups are shown; null at the top of the list.
     */
    private Group currentFolder;
    private String keyword;
    private boolean searchMode;

    public static GroupListFragment newInstance(Bundle args) {
        GroupListFragment fragment = new GroupListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // A missing "from" reads as 0, so the fragment starts in browsing mode unless the caller
        // asked for search.
        searchMode = args.getInt("from") == FROM_SEARCH;
        keyword = args.getString("keyword");

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dpToPx(getActivity(), 12);

        titleView = new TextView(getActivity());
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(R.string.pcenter_notes_all_mygroup);
        // In search mode the title is hidden as well, whatever toolbarStyle says.
        if (args.getInt("toolbarStyle") == ToolbarStyle.HIDE.ordinal() || searchMode) {
            titleView.setVisibility(View.GONE);
        }
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tipView = new TextView(getActivity());
        tipView.setGravity(Gravity.CENTER);
        tipView.setPadding(padding, padding, padding, padding);
        root.addView(tipView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(getActivity());
        adapter = new AddedGroupListAdapter(getActivity(), shownGroups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so position indexes shownGroups directly.
                Group group = shownGroups.get(position);
                // Only isFolder == 1 marks a folder; every other value is opened as a group.
                if (group.getIsFolder() == 1) {
                    openFolder(group);
                } else {
                    GroupNavigator.openGroupDetail(getActivity(), group);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GroupManager manager = GroupManager.getInstance(getActivity());
        manager.addListener(this);
        if (savedInstanceState != null) { // turned inside a folder: the folder stays open
            // If the groups are not loaded yet, the list is empty, findFolder returns null and the
            // top level is shown; onLoaded then searches again for the folder kept in
            // currentFolder, which is null here.
            currentFolder = findFolder(manager.getGroupList(), savedInstanceState.getString("folderId"));
        }
        showGroups();
        // REFRESH loads even when groups are already held. onLoaded then calls showGroups again
        // with the server's list.
        manager.load(getActivity(), GroupManager.LoadMode.REFRESH); // the groups kept from an earlier look show until the server's come
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is kept, because Group objects are replaced on every load and findFolder
        // resolves the id again.
        outState.putString("folderId", currentFolder == null ? null : currentFolder.getId());
    }

    @Override
    public void onDestroyView() {
        GroupManager.getInstance(getActivity()).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onLoadStart() {
        // The loading tip appears only when nothing is shown, so groups kept from an earlier load
        // stay on screen without a message.
        if (shownGroups.isEmpty()) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.loading);
        }
    }

    @Override
    public void onLoaded(boolean success, String message) {
        // A load can finish after the fragment has lost its activity, and getString and
        // GroupManager.getInstance need one.
        if (getActivity() == null) {
            return;
        }
        if (!success) {
            tipView.setVisibility(View.VISIBLE);
            // On failure, the groups already shown stay as they are. An empty server message falls
            // back to the generic failed text.
            tipView.setText(StringUtils3.isEmpty(message) ? getString(R.string.loading_failed) : message);
            return;
        }
        // The loaded groups are new objects, so an open folder is looked up again by its id.
        if (currentFolder != null) {
            // If the folder no longer exists on the server, this yields null and the top level is
            // shown.
            currentFolder = findFolder(GroupManager.getInstance(getActivity()).getGroupList(), currentFolder.getId());
        }
        showGroups();
    }

    /**
     * The folder whose groups are shown, or null at the top of the list.
     */
    public Group getCurrentGroup() {
        return currentFolder;
    }

    /**
     * Shows the groups (inside folders too) whose names contain the keyword.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        searchMode = true;
        showGroups();
    }

    /**
     * Goes up out of an open folder; false when the top of the list is shown.
     */
    public boolean onBackPressed() {
        // In search mode Back is not consumed here, so the host handles it even if a folder was
        // open before the search.
        if (currentFolder == null || searchMode) {
            return false;
        }
        // The parent was set by showGroups or findFolder. For example, for top-level folder A
        // holding folder B, Back from B shows A and Back from A shows the top; a third Back
        // returns false.
        currentFolder = currentFolder.getParent();
        showGroups();
        return true;
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }

    private void openFolder(Group folder) {
        currentFolder = folder;
        showGroups();
    }

    private void showGroups() {
        List<Group> all = GroupManager.getInstance(getActivity()).getGroupList();
        shownGroups.clear();
        if (searchMode) {
            if (!StringUtils3.isEmpty(keyword)) {
                collectMatches(all, null, keyword, shownGroups);
            }
        } else {
            // A folder whose getList is null shows as an empty level.
            List<Group> level = currentFolder == null ? all : currentFolder.getList();
            if (level != null) {
                for (Group group : level) {
                    // These Group objects are GroupManager's shared ones, so the parent link
                    // written here is seen wherever the group is read afterwards.
                    group.setParent(currentFolder);
                    shownGroups.add(group);
                }
            }
        }
        adapter.notifyDataSetChanged();
        titleView.setText(currentFolder == null ? getString(R.string.pcenter_notes_all_mygroup) : currentFolder.getName());
        // "No data" is shown only for a search or after a load; before the first load the tip
        // stays hidden, and onLoadStart shows the loading text instead.
        if (shownGroups.isEmpty() && (searchMode || GroupManager.getInstance(getActivity()).isLoaded())) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.no_data);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Walks depth first. Folders themselves never match; only groups inside them do. The match is
     * a case-sensitive contains on the name. For example, keyword "art" collects "Smart club" from
     * folder F and sets its parent to F. A group with a null name never matches.
     */
    private void collectMatches(List<Group> list, Group parent, String keyword, List<Group> out) {
        if (list == null) {
            return;
        }
        for (Group group : list) {
            group.setParent(parent);
            if (group.getIsFolder() == 1) {
                collectMatches(group.getList(), group, keyword, out);
            } else if (group.getName() != null && group.getName().contains(keyword)) {
                out.add(group);
            }
        }
    }

    /**
     * Matches folders only, so a plain group with the same id is skipped. As the recursion
     * unwinds, each enclosing folder sets itself as the parent of its direct children. For
     * example, with folder B inside top folder A, the search finds B in A's list, then sets the
     * parent of A's children (B included) to A and returns B.
     */
    static Group findFolder(List<Group> list, String id) {
        if (list == null) {
            return null;
        }
        for (Group group : list) {
            if (group.getIsFolder() == 1) {
                if (StringUtils3.isEqual(group.getId(), id)) {
                    return group;
                }
                Group found = findFolder(group.getList(), id);
                if (found != null) {
                    for (Group child : group.getList()) {
                        child.setParent(group);
                    }
                    return found;
                }
            }
        }
        return null;
    }
}
