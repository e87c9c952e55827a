/*
 * Container tab that places a GroupBranchFragment as its child and forwards tab selection changes
 * to it. The child is looked up by its class name as the fragment tag, and events are passed on
 * only when a child with that tag exists and is a BaseTabFragment.
 */
package com.elnoren.mobile.resource.home;

import android.support.v4.app.Fragment;

import com.elnoren.core.BaseContainerFragment;
import com.elnoren.core.BaseTabFragment;
import com.elnoren.mobile.group.branch.GroupBranchFragment;
import com.gartetor.widget.FragmentTabHost;

/**
 * 群组tab页面
 */
public class GroupBranchTabFragment extends BaseContainerFragment implements FragmentTabHost.TabListener {

    @Override
    protected void initViews() {
        // A new GroupBranchFragment instance is handed to replaceFragment each time initViews
        // runs.
        replaceFragment(GroupBranchFragment.newInstance());
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void onTabSelected() {
        // If no child is registered under this tag yet, the event is dropped.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(GroupBranchFragment.class.getName());
        if (fragment != null && fragment instanceof BaseTabFragment) {
            ((BaseTabFragment) fragment).onTabSelected();
        }
    }

    @Override
    public void onTabUnselected() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(GroupBranchFragment.class.getName());
        if (fragment != null && fragment instanceof BaseTabFragment) {
            ((BaseTabFragment) fragment).onTabUnselected();
        }
    }
}
