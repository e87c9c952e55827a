/*
 * Holds the chapter list response in fields that have getters only, and no constructor or setter
 * here fills them. getData or its list can therefore be null, so callers check before walking the
 * tree.
 */
package com.elnoren.mobile.downloadspecial.bean;

import java.util.ArrayList;

/**
 * 章节列表接口的返回：result 为 1 表示成功，data.list 是章节树的第一层。
 */
public class ChapterItem {

    private int result;
    private String msg;
    private String errorMsg;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ArrayList<ChildrenBean> list;

        public ArrayList<ChildrenBean> getList() {
            return list;
        }
    }
}
