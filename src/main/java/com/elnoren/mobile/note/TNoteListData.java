package com.elnoren.mobile.note;

import java.util.List;

/**
 * One page of the note or notebook versions changed since a time, parsed from the reply's "data":
 * {"list":[...], "pageCount":n, "realCount":n, "lastUpdateTime":t}. realCount is the number of
 * the user's items on the server; lastUpdateTime is where the next sync starts.
 */
public class TNoteListData<T> {

    private List<T> list;
    private int pageCount;
    private int realCount;
    private long lastUpdateTime;

    public List<T> getList() {
        return list;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getRealCount() {
        return realCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
