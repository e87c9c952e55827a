package com.elnoren.email.filepicker.listener;

/**
 * 选择监听
 */
public interface PathSelectionListener {

    /**
     * Receives all chosen paths at once as an array.
     */
    void onPathsSelected(String[] paths);
}
