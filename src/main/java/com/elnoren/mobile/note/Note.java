/*
 * Models one note as a Parcelable value with content, timestamps, images and attachments, ordered
 * in lists by pin state, then sort value, then update time. Content is a tagged string that is
 * parsed with ContentItems on demand to list images or derive a title. getNoteTitle falls back
 * from the stored title to that derived title, and then to a label chosen from the attachments.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order.
 * equals looks at ids, title, content, pin, sort and attachments, but not at timestamps, images,
 * version or status.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.group.Attachment;
import com.gartetor.common.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class Note implements Parcelable, Comparable<Note> {
    private String cid;
    private String notebookCid;
    private String title;
    private String content;
    private long createTime;
    private long updateTime;
    /**
     * Held apart from content; getImageCount counts this list, not the image tags in content.
     */
    private List<NoteImage> imgs;
    private String imgsStr;
    private int top = 0; // 1：置顶
    private int type = 0;
    /**
     * Among notes with the same top value, a higher sort comes first (see sortExcludeTop).
     */
    private double sort;
    private int version = 0; // 编辑的版本
    private int editStatus = 0;
    private ArrayList<Attachment> attachment;
    private String shareUrl;
    private String attachments;

    public Note() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
     * the same position in both methods.
     */
    protected Note(Parcel in) {
        cid = in.readString();
        notebookCid = in.readString();
        title = in.readString();
        content = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        // Typed lists are rebuilt with the element type's CREATOR, which matches the
        // writeTypedList calls on the write side.
        imgs = in.createTypedArrayList(NoteImage.CREATOR);
        imgsStr = in.readString();
        top = in.readInt();
        type = in.readInt();
        sort = in.readDouble();
        version = in.readInt();
        editStatus = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        shareUrl = in.readString();
        attachments = in.readString();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public double getSort() {
        return sort;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    /**
     * Parses content with a fresh ContentItems on every call, which makes one DAO lookup per image
     * tag; only the image items are returned.
     */
    public List<NoteImage> getImgsFromContent(Context context) {
        ContentItems items = new ContentItems(context);
        items.setContentText(content);
        return items.getNoteImages();
    }

    /**
     * Runs the same parse and returns the list of all images collected during it.
     */
    public List<NoteImage> getAllImgsFromContent(Context context) {
        ContentItems items = new ContentItems(context);
        items.setContentText(content);
        return items.getAllNoteImages();
    }

    public int getImageCount() {
        // A null imgs list counts as zero images.
        return imgs == null ? 0 : imgs.size();
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        // An update time of 0 is replaced by createTime and stored in the field, so the first read
        // changes the object; clone and sortExcludeTop both read through this getter.
        if (this.updateTime == 0) {
            this.updateTime = createTime;
        }
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<NoteImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<NoteImage> imgs) {
        this.imgs = imgs;
    }

    public String getImgsStr() {
        return imgsStr;
    }

    public void setImgsStr(String imgsStr) {
        this.imgsStr = imgsStr;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Attachment> getAttachment() {
        return this.attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        // Stores the given list reference and edits its elements in place, so the caller's AttNote
        // objects change too; for example a 60-character text keeps its first 48 characters, while
        // one of exactly 50 is left alone.
        this.attachment = attachment;
        // 附件笔记内容超过50个字符时只保留前48个字符
        if (this.attachment != null) {
            for (Attachment att : this.attachment) {
                AttNote att_note = att.getAtt_note();
                if (att_note != null) {
                    String contentTxt = att_note.getContentTxt();
                    if (!TextUtils.isEmpty(contentTxt) && contentTxt.length() > 50) {
                        att_note.setContentTxt(contentTxt.substring(0, 48));
                    }
                }
            }
        }
    }

    public Attachment getAttachment0() {
        // Returns null for a null or empty list.
        if (attachment != null && !attachment.isEmpty()) {
            return this.attachment.get(0);
        } else {
            return null;
        }
    }

    public void setAttachment0(Attachment attachment) {
        // Replaces the first attachment, or inserts it into a new or empty list; for example [a,
        // b] with c gives [c, b], and no list gives [c].
        if (this.attachment == null) {
            this.attachment = new ArrayList<Attachment>();
        }

        if (!this.attachment.isEmpty()) {
            this.attachment.remove(0);
        }
        this.attachment.add(0, attachment);
    }

    /**
     * 获取笔记标题
     * -根据字段title
     * -根据内容
     * -根据附件类型
     */
    public String getNoteTitle(Context context) {
        // A non-empty stored title always wins.
        if (!TextUtils.isEmpty(title)) {
            return title;
        }

        if (!TextUtils.isEmpty(content)) {
            // The local title shadows the field; it comes from ContentItems.createTitle and may be
            // "[图片]" for content that holds only images.
            ContentItems items = new ContentItems(context);
            items.setContentText(content);
            String title = items.createTitle();
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }

        if (attachment != null && !attachment.isEmpty()) {
            // Returns "[附件]" as soon as one attachment has no red packet; only when every
            // attachment has one does the result become "[红包]".
            for (Attachment att : attachment) {
                if (att.getAtt_red_packet() == null) {
                    return "[附件]";
                }
            }
            return "[红包]";
        }
        // With no title, no derivable content title and no attachments, the result is an empty
        // string.
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Note note = (Note) o;
        if (top != note.top) return false;
        if (Double.compare(note.sort, sort) != 0) return false;
        // Strings are compared with null equal only to null.
        if (cid != null ? !cid.equals(note.cid) : note.cid != null) return false;
        if (notebookCid != null ? !notebookCid.equals(note.notebookCid) : note.notebookCid != null)
            return false;
        if (title != null ? !title.equals(note.title) : note.title != null) return false;
        if (content != null ? !content.equals(note.content) : note.content != null) return false;
        if (attachment == null && note.attachment == null) {
            return true;
        } else if (attachment == null || note.attachment == null) {
            return false;
        } else {
            // Two attachment lists are equal when their Gson JSON strings match, so elements are
            // compared by their serialized fields rather than by Attachment.equals.
            return GsonHelper.getInstance().toJson(attachment).equals(GsonHelper.getInstance().toJson(note.attachment));
        }
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Hashes the fields that equals checks, using the usual multiplier of 31; the attachment
        // list contributes ArrayList.hashCode, which is built from its elements' hashCode.
        result = cid != null ? cid.hashCode() : 0;
        result = 31 * result + (notebookCid != null ? notebookCid.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + top;
        temp = Double.doubleToLongBits(sort);
        // The double sort is folded into an int by xoring the two 32-bit halves of its bit
        // pattern.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (attachment != null ? attachment.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(Note another) {
        // Notes with the same top value fall through to sortExcludeTop; otherwise this note sorts
        // first exactly when its top is 1.
        if (top == another.getTop()) {
            return sortExcludeTop(another);
        } else {
            return top == 1 ? -1 : 1;
        }
    }

    @Override
    public Object clone() {
        // Builds the copy through setters, so imgs and attachment are the same list objects as in
        // this note, and passing attachment through setAttachment runs its truncation again on the
        // shared elements.
        Note clone = new Note();
        clone.setCid(getCid());
        clone.setNotebookCid(getNotebookCid());
        clone.setTitle(getTitle());
        clone.setContent(getContent());
        clone.setCreateTime(getCreateTime());
        // getUpdateTime may first copy createTime into this note's own updateTime.
        clone.setUpdateTime(getUpdateTime());
        clone.setImgsStr(getImgsStr());
        clone.setVersion(getVersion());
        clone.setEditStatus(getEditStatus());
        clone.setTop(getTop());
        clone.setType(getType());
        clone.setImgs(getImgs());
        clone.setAttachment(getAttachment());
        clone.setSort(getSort());
        clone.setAttachments(getAttachments());
        clone.setShareUrl(getShareUrl());
        return clone;
    }

    protected int sortExcludeTop(Note another) {
        // A higher sort comes first; with equal sorts, the later update time comes first. For
        // example a note with sort 3 precedes one with sort 2, and with equal sorts and update
        // times 200 and 100, the 200 note gets -1.
        return sort == another.getSort()
                ? (getUpdateTime() == another.getUpdateTime() ? 0 : (getUpdateTime() > another.getUpdateTime() ? -1 : 1))
                : (sort > another.getSort() ? -1 : 1);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the field order of the Parcel constructor, one write per read.
        dest.writeString(cid);
        dest.writeString(notebookCid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeTypedList(imgs);
        dest.writeString(imgsStr);
        dest.writeInt(top);
        dest.writeInt(type);
        dest.writeDouble(sort);
        dest.writeInt(version);
        dest.writeInt(editStatus);
        dest.writeTypedList(attachment);
        dest.writeString(shareUrl);
        dest.writeString(attachments);
    }

    /**
     * Parcelable requires this CREATOR; reads such as createTypedArrayList of notes go through it
     * to call the protected constructor.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
