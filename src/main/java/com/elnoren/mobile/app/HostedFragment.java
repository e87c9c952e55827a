/*
 * Marks a fragment that lives inside a HubFragment. The hub injects itself through
 * setHostFragment, so the child can reach its host. Activity results are forwarded on to this
 * fragment's own child fragments.
 */
package com.elnoren.mobile.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A Fragment as child of HubFragment
 *
 */
public class HostedFragment extends BaseFragment {

    /**
     * Set by HubFragment right after it commits the add or replace transaction; null for a
     * fragment that was never placed by a hub.
     */
    private HubFragment hostFragment;

    public HubFragment getHostFragment() {
        return hostFragment;
    }

    public void setHostFragment(HubFragment hubFragment) {
        this.hostFragment = hubFragment;
    }

    /**
     * Empty by default; HubFragment.dispatchVisibilityToChildren calls it with true on each added
     * hosted child.
     */
    public void onVisibilityChanged(boolean visibleToUser) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager fragmentManager = getChildFragmentManager();
        // The child manager's fragment list can be null, so the loop is skipped in that case; null
        // slots inside the list are skipped one by one.
        if (fragmentManager.getFragments() == null)
            return;
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
