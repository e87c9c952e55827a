/*
 * Declares one no-argument callback, onRefresh, for implementers.
 */
package com.elnoren.mobile.login.ui;

public interface RefreshListener {
    void onRefresh();
}
