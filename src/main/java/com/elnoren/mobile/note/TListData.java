package com.elnoren.mobile.note;

import java.util.List;

/**
 * One page of a list parsed from a reply's "data" object ({"list":[...], "allCount":n}), with
 * whether the request succeeded and, when it did not, the message to show.
 */
public class TListData<T> {

    private List<T> list;
    private int allCount;
    private boolean result;
    private String msg;

    public List<T> getList() {
        return list;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
