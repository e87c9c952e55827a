package com.elnoren.mobile.attention.model;

import java.util.List;

/**
 * One page of the trend feed: the page number the server returned, how many pages there are, and
 * the entries.
 */
public class GroupActionList {
    private int page;
    private int pageCount;
    private List<GroupAction> list;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<GroupAction> getList() {
        return list;
    }

    public void setList(List<GroupAction> list) {
        this.list = list;
    }
}
