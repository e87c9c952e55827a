package com.elnoren.mobile.downloadcenter;

import android.view.View;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

/**
 * Clicks on a row of a download list: the row itself, its option button (pause/continue/retry)
 * and its delete button.
 */
public interface DownloadActionListener {

    void onItemClick(View view, DownloadTask task);

    void onOptionClick(View view, DownloadTask task);

    void onDeleteClick(View view, DownloadTask task);
}
