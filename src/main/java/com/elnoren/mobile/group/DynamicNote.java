/*
 * Holds one note entry from a feed: its creator, title and body, image strings, the notebook it
 * belongs to and an open-state number. The values cross Android component boundaries as a
 * Parcelable. writeToParcel flattens the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. The getters and setters give plain
 * field access with no checks.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DynamicNote implements Parcelable {

    private int createrId;// Number 创建者ID createrId
    private String createrName;// String 创建者名字 createrName

    private String title;// String 笔记标题 title
    private String content;// String 笔记内容 content
    private String cid;// String 笔记cid cid
    /**
     * May be null: writeStringList writes a null list as a marker, and createStringArrayList turns
     * that marker back into null, so null survives a round trip.
     */
    private List<String> imgs;// JsonArray 图集 imgs
    private String notebookCid;// String 笔记本cid notebookCid
    private int notebookId;// Number 笔记本ID notebookId
    private String notebookName;// String 笔记本名称 notebookName
    private int openedState; // Number 公开状态
    /**
     * Parcel.readParcelable uses this to rebuild notes, including the ones nested inside
     * DynamicRecommend. newArray only allocates the array, leaving every slot null.
     */
    public static final Creator<DynamicNote> CREATOR = new Creator<DynamicNote>() {
        @Override
        public DynamicNote createFromParcel(Parcel in) {
            return new DynamicNote(in);
        }

        @Override
        public DynamicNote[] newArray(int size) {
            return new DynamicNote[size];
        }
    };

    public DynamicNote() {
        super();
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, which is not the declaration
     * order: cid comes before title. Reordering either side alone shifts every later value into
     * the wrong field.
     */
    protected DynamicNote(Parcel in) {
        this.createrId = in.readInt();
        this.createrName = in.readString();
        this.cid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.imgs = in.createStringArrayList();
        this.notebookCid = in.readString();
        this.notebookId = in.readInt();
        this.notebookName = in.readString();
        this.openedState = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeString(cid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeStringList(imgs);
        dest.writeString(notebookCid);
        dest.writeInt(notebookId);
        dest.writeString(notebookName);
        dest.writeInt(openedState);
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public int getNotebookId() {
        return notebookId;
    }

    public void setNotebookId(int notebookId) {
        this.notebookId = notebookId;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }
}
