package com.elnoren.mobile.rss;

/**
 * Paging of a site's article list as the server returns it: the page read and how many pages
 * there are.
 */
public class SitePagingInfo extends RssPagingInfo {
    private int pageCount;

    public SitePagingInfo() {
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
