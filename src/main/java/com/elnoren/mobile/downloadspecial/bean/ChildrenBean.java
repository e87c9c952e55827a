package com.elnoren.mobile.downloadspecial.bean;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.util.List;

/**
 * 一个章节：layer 为 1 的是标题（一级章节），children 是下一级；label 标出所在的组。
 * isTitle、position、download 和 task 不来自服务器，由列表展开和下载时填写。
 */
public class ChildrenBean {

    private String name;
    private String label;
    private int layer;
    private long packSize;
    private String downUrl;
    private List<ChildrenBean> children;

    private transient boolean isTitle;
    private transient int position;
    private transient boolean download;
    private transient DownloadTask task;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public int getLayer() {
        return layer;
    }

    public long getPackSize() {
        return packSize;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public DownloadTask getTask() {
        return task;
    }
}
