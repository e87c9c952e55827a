/*
 * Common view of a download task: an editable title and a numeric kind.
 */
package com.elnoren.download.book.task;

public interface DownloadItem {
    void setTitle(String title);
    String getTitle();
    int getType();
}
