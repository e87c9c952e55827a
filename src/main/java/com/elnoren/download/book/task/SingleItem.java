/*
 * Progress view of a single-file download: total pages and pages finished.
 */
package com.elnoren.download.book.task;

public interface SingleItem extends DownloadItem {
    int getPageCount();
    int getDoneCount();
}
