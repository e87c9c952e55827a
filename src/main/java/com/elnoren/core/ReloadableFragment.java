package com.elnoren.core;

/**
 * A fragment that its container has load its data again when it comes back on top or its tab is
 * reselected.
 */
public interface ReloadableFragment {

    void reload();
}
