package com.elnoren.mobile.main.ui;

import android.support.v4.app.Fragment;

/**
 * A child screen of the container fragments (SubscriptionParentFragment,
 * FolderShelfParentFragment), added under its class name as tag. The parent asks it to reload
 * its list and to switch edit mode on or off.
 */
public abstract class ChildRefreshFragment extends Fragment {

    /**
     * Set on the parent by the screen that hosts it, to hear about the child's refreshes.
     */
    public interface ChildListener {
    }

    public abstract void refresh(boolean isRefresh);

    public abstract void setEditMode(boolean editMode);
}
