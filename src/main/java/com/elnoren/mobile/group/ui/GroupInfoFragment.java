/*
 * Adds a group's details and a member-search entry above the member list that MemberListFragment
 * builds, and keeps the group's member count in step with that list. readGroup gives the
 * superclass the "group" argument. The hooks onMembersChanged and onMemberRemoved, and the result
 * of the search screen, write the new count into that Group, redraw showInfo and set dataChanged.
 * A caller can read the updated Group and the flag through getGroup and isDataChanged.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.gartetor.util.StringUtils3;

import java.util.List;

/**
 * A group's information (the "group" argument): its name, introduction and member count above its
 * member list; in search mode ("from" 1, "searchContent") only the matching members, without the
 * information. The member count the server reports, and members removed here, update the group;
 * isDataChanged says whether that happened, getGroup returns the group as it is now. Above the
 * information, 搜索成员 opens the search of the members (GroupMemberSearchActivity); members removed
 * there are listed here no more.
 */
public class GroupInfoFragment extends MemberListFragment {

    private static final int FROM_SEARCH = 1;
    /**
     * The code fits in 16 bits, the limit the support library puts on request codes started from a
     * fragment.
     */
    private static final int REQUEST_SEARCH = 65342;

    /**
     * Set by any count change and never cleared, so it stays true for the rest of the fragment's
     * life.
     */
    private boolean dataChanged;
    private TextView infoView;

    public static GroupInfoFragment newInstance(Bundle args) {
        GroupInfoFragment fragment = new GroupInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Group readGroup(Bundle args) {
        return args.getParcelable("group");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's root must be a LinearLayout so that views can be inserted above the
        // list.
        LinearLayout root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        // Null arguments read as "from" 0, the normal mode.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (group != null && args.getInt("from") != FROM_SEARCH) {
            infoView = new TextView(getActivity());
            int padding = DensityUtil.dpToPx(getActivity(), 12);
            infoView.setPadding(padding, padding, padding, padding);
            // Both views go in at index 0, the info first, so the search entry inserted after it
            // ends up on top.
            root.addView(infoView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView searchView = new TextView(getActivity());
            searchView.setText("搜索成员");
            searchView.setPadding(padding, padding, padding, padding);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle search = new Bundle();
                    search.putParcelable("group", group);
                    startActivityForResult(new Intent(getActivity(), GroupMemberSearchActivity.class).putExtra("args", search), REQUEST_SEARCH);
                }
            });
            root.addView(searchView, 0);
            showInfo();
        }
        return root;
    }

    private void showInfo() {
        if (infoView == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Example: name 读书会, no introduction and 8 members gives two lines, 读书会 and 成员 8.
        text.append(group.getName() == null ? "" : group.getName());
        if (!StringUtils3.isEmpty(group.getIntroduce())) {
            text.append('\n').append(group.getIntroduce());
        }
        text.append('\n').append("成员 ").append(group.getMem_count());
        infoView.setText(text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle result = data == null ? null : data.getBundleExtra("data");
        // Only an OK result whose "data" bundle says dataChanged counts; the returned group's
        // member count replaces ours, and reload fetches the list again so removed members drop
        // out.
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && result != null && result.getBoolean("dataChanged")) {
            group.setMem_count(((Group) result.getParcelable("group")).getMem_count());
            dataChanged = true;
            showInfo();
            reload();
        }
    }

    @Override
    protected void onMembersChanged(List<GroupMember> members, int allCount) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // A search reports the count of the matches, not of the group.
        if (args.getInt("from") != FROM_SEARCH && allCount != group.getMem_count()) {
            // Example: the group says 12 and the server reports 11 in all, so the count becomes 11
            // and the flag is set; an equal count changes nothing.
            group.setMem_count(allCount);
            dataChanged = true;
            showInfo();
        }
    }

    @Override
    protected void onMemberRemoved(GroupMember member) {
        // Lowers the count by one but never below zero.
        group.setMem_count(Math.max(0, group.getMem_count() - 1));
        dataChanged = true;
        showInfo();
    }

    public Group getGroup() {
        return group;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }
}
