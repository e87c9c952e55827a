package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.app.HubFragment;
import com.gartetor.widget.FragmentTabHost;

/**
 * Tab that hosts the note list and asks it to refresh whenever the tab is selected again.
 */
public class NoteTabFragment extends HubFragment implements FragmentTabHost.TabStateListener {
    private NoteListFragment contentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // The tab host re-attaches the tab with a new view; the list (and what was opened on it)
        // stays on the child back stack, so it is added with the first view only.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            contentFragment = new NoteListFragment();
            addFragmentAnimated(contentFragment, false);
        } else if (contentFragment == null) { // rebuilt after a turn: the list came back on the stack
            contentFragment = (NoteListFragment) getChildFragmentManager().findFragmentByTag(NoteListFragment.class.getName());
        }
        return layout;
    }

    @Override
    public void onTabUnselected() {

    }

    @Override
    public void onTabSelected() {
        // Skipped if the list is not attached yet, since setting a refresh flag on a detached
        // fragment would have no view to act on.
        if (contentFragment != null && contentFragment.isAdded()) {
            contentFragment.setAutoRefresh(true);
        }
    }
}
