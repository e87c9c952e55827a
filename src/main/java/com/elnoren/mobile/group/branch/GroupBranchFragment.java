/*
 * Builds the groups tab in code: a vertical layout with a button bar at index 0 and a frame at
 * index 1 that hosts a child GroupListFragment. The frame's generated id is saved and reused
 * across recreation, so the child fragment restored by the FragmentManager is found again rather
 * than added a second time. Back presses are passed on to the child list. Showing the tab asks
 * GroupManager to refresh.
 */
package com.elnoren.mobile.group.branch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.core.BaseTabFragment;
import com.elnoren.mobile.group.ui.JoinGroupActivity;

/**
 * The groups tab: the user's group list (GroupListFragment) under a bar that searches my groups
 * (GroupSearchActivity) and finds a group to join (JoinGroupActivity). Each time the tab is shown the
 * groups are loaded again, so groups joined or left elsewhere appear.
 */
public class GroupBranchFragment extends BaseTabFragment {

    private GroupListFragment listFragment;

    public static GroupBranchFragment newInstance() {
        return new GroupBranchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        // The search button gets weight 1, so it fills the width the join button leaves over; the
        // join button keeps its wrapped size.
        bar.addView(barButton("搜索", GroupSearchActivity.class), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(barButton("加入小组", JoinGroupActivity.class));
        root.addView(bar);
        FrameLayout list = new FrameLayout(getActivity());
        // Views built in code have no fixed id, so one is generated. After recreation, the id
        // saved under "listId" is used again so that the child fragment, which is restored into
        // that container id, still matches. For example, the first run generates N and saves N;
        // after a rotation the frame gets N again, and onViewCreated finds the restored list.
        list.setId(savedInstanceState != null ? savedInstanceState.getInt("listId", View.generateViewId()) : View.generateViewId());
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private Button barButton(String text, final Class<?> screen) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
        return button;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Index 1 is the frame, because the bar was added first. onSaveInstanceState relies on the
        // same position.
        int listId = ((ViewGroup) view).getChildAt(1).getId();
        listFragment = (GroupListFragment) getChildFragmentManager().findFragmentById(listId);
        // The lookup is null only when no child was restored, which is the first creation. Adding
        // a list every time would stack a second GroupListFragment over the restored one.
        if (listFragment == null) {
            listFragment = GroupListFragment.newInstance(new Bundle());
            getChildFragmentManager().beginTransaction().replace(listId, listFragment).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // There is no view before onCreateView or after the view is destroyed. In that case
        // nothing is saved, and the next creation generates a fresh id.
        if (getView() != null) {
            outState.putInt("listId", ((ViewGroup) getView()).getChildAt(1).getId());
        }
    }

    /**
     * Goes up one folder of the list; false at its top.
     */
    public boolean onBackPressed() {
        // Depends on onViewCreated having run, since listFragment is assigned only there.
        return listFragment.onBackPressed();
    }

    @Override
    public void onTabSelected() {
        setTabVisible(true);
    }

    @Override
    public void onTabUnselected() {
        setTabVisible(false);
    }

    public void setTabVisible(boolean visible) {
        // Only showing the tab triggers a refresh; hiding it does nothing. The isAdded check keeps
        // getActivity from being used while the fragment is detached.
        if (visible && isAdded()) {
            GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
        }
    }
}
