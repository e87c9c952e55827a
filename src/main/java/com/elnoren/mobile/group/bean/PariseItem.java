/*
 * Flattens one record into a Parcel and back: who praised, when, whether it was read, and which
 * piece of content it points to. writeToParcel and the Parcel constructor walk the same fixed
 * sequence of fields: eight scalars, then ten nested Parcelables, then desc. The two must change
 * together, or every later field is read from the wrong position. The nested content fields are
 * independent references, and the shown code sets and reads each one without checking the others
 * or resourceType.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteBook;

public class PariseItem implements Parcelable{
    private String id;
    private int isRead;
    private long createTime;
    private String praiserId;
    private String praiserPuid;
    private String praiserName;
    private String praiserPic;
    private int resourceType;
    private String desc;

    /**
     * Any of these nested references may be null. writeParcelable writes a null marker and
     * readParcelable returns null for it, so any mix of set and unset fields survives parceling.
     */
    private Group circle;
    private PariseTopic topic;
    private PariseTopicReply topicReply;
    private PariseNote note;
    private NoteBook notebook;
    private PariseNoteReply noteReply;
    private PariseNotice notice;
    private PariseNoticeReply noticeReply;
    private PariseSpecial special;
    private PariseSpecialReply specialReply;

    public PariseItem() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format. desc is declared among the scalars but is written
        // last, after the nested objects, and the constructor reads it last to match.
        dest.writeString(this.id);
        dest.writeInt(this.isRead);
        dest.writeLong(this.createTime);
        dest.writeString(this.praiserId);
        dest.writeString(this.praiserPuid);
        dest.writeString(this.praiserName);
        dest.writeString(this.praiserPic);
        dest.writeInt(this.resourceType);
        // writeParcelable records each object's class name before its contents, which is why the
        // reader has to pass a class loader that can resolve that class.
        dest.writeParcelable(this.circle, flags);
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.topicReply, flags);
        dest.writeParcelable(this.note, flags);
        dest.writeParcelable(this.notebook, flags);
        dest.writeParcelable(this.noteReply, flags);
        dest.writeParcelable(this.notice, flags);
        dest.writeParcelable(this.noticeReply, flags);
        dest.writeParcelable(this.special, flags);
        dest.writeParcelable(this.specialReply, flags);
        dest.writeString(this.desc);
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same order. A single skipped or swapped
     * read shifts everything after it. For example, reading createTime before isRead would start
     * the 8-byte long on the 4-byte int.
     */
    protected PariseItem(Parcel in) {
        this.id = in.readString();
        this.isRead = in.readInt();
        this.createTime = in.readLong();
        this.praiserId = in.readString();
        this.praiserPuid = in.readString();
        this.praiserName = in.readString();
        this.praiserPic = in.readString();
        this.resourceType = in.readInt();
        // Each loader is taken from the declared field type. The object read back is whatever
        // class writeParcelable recorded, so that class must be loadable through this loader.
        this.circle = in.readParcelable(Group.class.getClassLoader());
        this.topic = in.readParcelable(PariseTopic.class.getClassLoader());
        this.topicReply = in.readParcelable(PariseTopicReply.class.getClassLoader());
        this.note = in.readParcelable(PariseNote.class.getClassLoader());
        this.notebook = in.readParcelable(NoteBook.class.getClassLoader());
        this.noteReply = in.readParcelable(PariseNoteReply.class.getClassLoader());
        this.notice = in.readParcelable(PariseNotice.class.getClassLoader());
        this.noticeReply = in.readParcelable(PariseNoticeReply.class.getClassLoader());
        this.special = in.readParcelable(PariseSpecial.class.getClassLoader());
        this.specialReply = in.readParcelable(PariseSpecialReply.class.getClassLoader());
        this.desc = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild a PariseItem from a Parcel, and calls
     * newArray to size arrays of them.
     */
    public static final Creator<PariseItem> CREATOR = new Creator<PariseItem>() {
        @Override
        public PariseItem createFromParcel(Parcel source) {
            return new PariseItem(source);
        }

        @Override
        public PariseItem[] newArray(int size) {
            return new PariseItem[size];
        }
    };

    public void setTopicReply(PariseTopicReply topicReply) {
        this.topicReply = topicReply;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * isRead is kept as an int, not a boolean, and is copied through unchanged. This class gives
     * no meaning to particular values.
     */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * createTime is carried as a long with no conversion, so its unit is whatever the setter was
     * given.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPraiserId() {
        return praiserId;
    }

    public void setPraiserId(String praiserId) {
        this.praiserId = praiserId;
    }

    /**
     * praiserId and praiserPuid are separate strings and are both parcelled, so either can be set
     * without the other.
     */
    public String getPraiserPuid() {
        return praiserPuid;
    }

    public void setPraiserPuid(String praiserPuid) {
        this.praiserPuid = praiserPuid;
    }

    public String getPraiserName() {
        return praiserName;
    }

    public void setPraiserName(String praiserName) {
        this.praiserName = praiserName;
    }

    public String getPraiserPic() {
        return praiserPic;
    }

    public void setPraiserPic(String praiserPic) {
        this.praiserPic = praiserPic;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public Group getCircle() {
        return circle;
    }

    public void setCircle(Group circle) {
        this.circle = circle;
    }

    public PariseTopic getTopic() {
        return topic;
    }

    public void setTopic(PariseTopic topic) {
        this.topic = topic;
    }

    public PariseTopicReply getTopicReply() {
        return topicReply;
    }

    public void setTopicReply(TopicReply replyTo) {
        this.topicReply = topicReply;
    }

    public PariseNote getNote() {
        return note;
    }

    public void setNote(PariseNote note) {
        this.note = note;
    }

    public NoteBook getNotebook() {
        return notebook;
    }

    public void setNotebook(NoteBook notebook) {
        this.notebook = notebook;
    }

    public PariseNoteReply getNoteReply() {
        return noteReply;
    }

    public void setNoteReply(PariseNoteReply noteReply) {
        this.noteReply = noteReply;
    }

    public PariseNotice getNotice() {
        return notice;
    }

    public void setNotice(PariseNotice notice) {
        this.notice = notice;
    }

    public PariseNoticeReply getNoticeReply() {
        return noticeReply;
    }

    public void setNoticeReply(PariseNoticeReply noticeReply) {
        this.noticeReply = noticeReply;
    }

    public PariseSpecial getSpecial() {
        return special;
    }

    public void setSpecial(PariseSpecial special) {
        this.special = special;
    }

    public PariseSpecialReply getSpecialReply() {
        return specialReply;
    }

    public void setSpecialReply(PariseSpecialReply specialReply) {
        this.specialReply = specialReply;
    }
}
