package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.core.BaseTabFragment;

/**
 * The groups tab: the user's group list (GroupListFragment). Each time the tab is shown the groups
 * are loaded again, so groups joined or left elsewhere appear.
 */
public class GroupBranchFragment extends BaseTabFragment {

    private GroupListFragment listFragment;

    public static GroupBranchFragment newInstance() {
        return new GroupBranchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setId(View.generateViewId());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listFragment = GroupListFragment.newInstance(new Bundle());
        getChildFragmentManager().beginTransaction().replace(view.getId(), listFragment).commit();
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
        if (visible && isAdded()) {
            GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
        }
    }
}
