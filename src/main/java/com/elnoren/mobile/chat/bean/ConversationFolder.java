/*
 * Holds one conversation folder as plain fields and passes it between screens as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order, with the
 * conversation items written through ConversationItem's own Parcelable form and the sub-folder ids
 * as a string list. Whether a folder is top level is worked out from pid alone, not from the
 * stored level.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A folder of the conversation list. Folders nest: a level-1 folder hangs under the root folder
 * "0" (or has no parent), a sub-folder names its parent in pid. ignored == 1 means its
 * conversations do not disturb. mlist holds the conversation items the server sends along with
 * the folder; listSubFolder the ids of its sub-folders.
 */
public class ConversationFolder implements Parcelable {
    private String id;
    private String name;
    private String pid;
    private int level;
    private int ignored;
    private long createTime;
    private long updateTime;
    /**
     * Parceled as a typed list, so each ConversationItem is written and rebuilt through its own
     * CREATOR.
     */
    private ArrayList<ConversationItem> mlist;
    /**
     * Has a setter but no getter; it is still written to and read from the Parcel, so it survives
     * being passed along.
     */
    private ArrayList<String> listSubFolder;

    public ConversationFolder() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field has to go in at
     * the same position in both.
     */
    protected ConversationFolder(Parcel in) {
        id = in.readString();
        name = in.readString();
        pid = in.readString();
        level = in.readInt();
        ignored = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        mlist = in.createTypedArrayList(ConversationItem.CREATOR);
        listSubFolder = in.createStringArrayList();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIgnored() {
        return ignored;
    }

    public void setIgnored(int ignored) {
        this.ignored = ignored;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public ArrayList<ConversationItem> getMlist() {
        return mlist;
    }

    public void setMlist(ArrayList<ConversationItem> mlist) {
        this.mlist = mlist;
    }

    public void setListSubFolder(ArrayList<String> listSubFolder) {
        this.listSubFolder = listSubFolder;
    }

    /** A top-level folder: directly under the root folder "0", or without a parent. */
    public boolean isLevel1() {
        // Example: pid null or "" gives true, "0" gives true, "12" gives false; the level field is
        // not used here, so it can disagree with this answer.
        return TextUtils.isEmpty(pid) || "0".equals(pid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(pid);
        dest.writeInt(level);
        dest.writeInt(ignored);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        // Typed list first, then the sub-folder ids, the same order the constructor reads them
        // back.
        dest.writeTypedList(mlist);
        dest.writeStringList(listSubFolder);
    }

    public static final Creator<ConversationFolder> CREATOR = new Creator<ConversationFolder>() {
        @Override
        public ConversationFolder createFromParcel(Parcel in) {
            return new ConversationFolder(in);
        }

        @Override
        public ConversationFolder[] newArray(int size) {
            return new ConversationFolder[size];
        }
    };
}
