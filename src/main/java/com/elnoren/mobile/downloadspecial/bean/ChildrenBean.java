/*
 * Models one node of the chapter tree and carries it between screens as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order: name,
 * label, layer, packSize, downUrl, a 0/1 children flag with the typed list, then isTitle, position
 * and download. task is never written, so a copy read from a parcel has no task. For that reason
 * ChapterDownloadActivity matches returned copies to its own rows by downUrl.
 */
package com.elnoren.mobile.downloadspecial.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个章节：layer 为 1 的是标题（一级章节），children 是下一级；label 标出所在的组。
 * isTitle、position、download 和 task 不来自服务器，由列表展开和下载时填写（task 不随 Parcel 传递）。
 */
public class ChildrenBean implements Parcelable {

    public static final Creator<ChildrenBean> CREATOR = new Creator<ChildrenBean>() {
        @Override
        public ChildrenBean createFromParcel(Parcel in) {
            return new ChildrenBean(in);
        }

        @Override
        public ChildrenBean[] newArray(int size) {
            return new ChildrenBean[size];
        }
    };

    private String name;
    private String label;
    private int layer;
    private long packSize;
    private String downUrl;
    private List<ChildrenBean> children;

    /**
     * transient keeps these four fields out of Java serialization. The Parcel methods still copy
     * isTitle, position and download by hand.
     */
    private transient boolean isTitle;
    private transient int position;
    private transient boolean download;
    private transient DownloadTask task;

    public ChildrenBean() {
    }

    protected ChildrenBean(Parcel in) {
        name = in.readString();
        label = in.readString();
        layer = in.readInt();
        packSize = in.readLong();
        downUrl = in.readString();
        // The flag keeps a null children list apart from an empty one. A null list writes 0 and
        // reads back as null; an empty list writes 1 and reads back as an empty list.
        if (in.readInt() == 1) {
            ArrayList<ChildrenBean> list = new ArrayList<ChildrenBean>();
            in.readTypedList(list, CREATOR);
            children = list;
        }
        isTitle = in.readInt() == 1;
        position = in.readInt();
        download = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(label);
        dest.writeInt(layer);
        dest.writeLong(packSize);
        dest.writeString(downUrl);
        dest.writeInt(children == null ? 0 : 1);
        if (children != null) {
            dest.writeTypedList(children);
        }
        dest.writeInt(isTitle ? 1 : 0);
        dest.writeInt(position);
        dest.writeInt(download ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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

    public void setTask(DownloadTask task) {
        this.task = task;
    }
}
