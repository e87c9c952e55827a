package com.elnoren.core;

/**
 * A fragment whose content its container can have loaded again, e.g. when its tab is reselected.
 */
public interface RefreshableFragment {

    void refresh();
}
