package com.elnoren.mobile.opencourse.ui;

/**
 * Told by a tab pager fragment which tab the user switched to, so its host screen can change its
 * title bar (the edit button belongs to the download tab only).
 */
public interface OnTabSelectedListener {
    void onTabSelected(int position);
}
