package com.elnoren.core;

/**
 * Base of the fragments shown in a tab; the tab container tells them when their tab is selected
 * and unselected.
 */
public abstract class BaseTabFragment extends LegacyFragment {

    public void onTabSelected() {
    }

    public void onTabUnselected() {
    }
}
