package com.elnoren.core.fragment;

import android.support.v4.app.Fragment;

/**
 * A screen that can show a fragment in place of its current content.
 */
public interface FragmentSwitcher {

    void switchFragment(Fragment fragment);
}
