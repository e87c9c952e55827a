/*
 * Progress view of a chunked download: pages finished and total pages.
 */
package com.elnoren.download.book.task;

public interface ChunkedItem extends DownloadItem {
    int getDoneCount();
    int getPageCount();
}
