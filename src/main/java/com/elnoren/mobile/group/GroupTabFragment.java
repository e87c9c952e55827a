package com.elnoren.mobile.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.app.HubFragment;
import com.elnoren.mobile.group.branch.GroupBranchFragment;
import com.gartetor.widget.FragmentTabHost;

/**
 * 内容容器fragment
 */

public class GroupTabFragment extends HubFragment implements FragmentTabHost.OnTabVisibilityListener {
    /**
     * Set in onCreateView; it is null before that, which is why the tab callbacks check it.
     */
    private GroupBranchFragment branchList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view = super.onCreateView(inflater, container, bundle);

        // The branch fragment restored after a turn is kept; a new one is added only the first time.
        branchList = (GroupBranchFragment) getChildFragmentManager().findFragmentByTag(GroupBranchFragment.class.getName());
        if (branchList == null) {
            branchList = GroupBranchFragment.newInstance();
            addFragmentAnimated(branchList, false);
        }

        return view;
    }

    @Override
    public boolean onBackPressed() {
        // A fragment opened on top goes first, then my groups go up one folder.
        return super.onBackPressed() || branchList != null && branchList.onBackPressed();
    }

    @Override
    public void onTabShown() {
        // isAdded guards against tab callbacks that arrive before the fragment is attached or
        // after it is detached.
        if (branchList != null && branchList.isAdded())
            branchList.setTabVisible(true);
    }

    @Override
    public void onTabHidden() {
        if (branchList != null && branchList.isAdded())
            branchList.setTabVisible(false);
    }

}
