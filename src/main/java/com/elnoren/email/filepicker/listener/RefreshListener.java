package com.elnoren.email.filepicker.listener;

/**
 * 刷新监听
 *
 */
public interface RefreshListener {
    /**
     * FileListAdapter calls this after each checkbox toggle so the list can redraw.
     */
    void onRefresh();
}
