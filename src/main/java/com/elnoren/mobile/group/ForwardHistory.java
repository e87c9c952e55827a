/*
 * Stores one entry in a user's history of forward targets: the target's id and type code, a JSON
 * string describing it, an update time, a top flag and a display-order number. It also holds
 * optional loaded objects for a group, notebook, conversation or resource folder. writeToParcel
 * writes the seven plain fields, then the four nested Parcelables, and the Parcel constructor
 * reads them in that same order with each class's own loader. Nothing in the shown code keeps
 * targetType and the filled object in step.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;

public class ForwardHistory implements Parcelable {
    /**
     * Five int codes, 1 to 5, naming kinds of target. setTargetType accepts any int without
     * checking it against them, and no code here reads them.
     */
    public final static int TARGET_TYPE_GROUP = 1;
    public final static int TARGET_TYPE_NOTE = 2;
    public final static int TARGET_TYPE_CONVERSATION = 3;
    public final static int TARGET_TYPE_RESOURCE_FOLDER = 4;
    public final static int TARGET_TYPE_COURSE_GROUP = 5;

    private String userId;//用户ID
    private String id;//目标对象的ID
    private int targetType; //"目标对象的类型"
    private String json; //目标对象的类描述
    private long updateTime;//最后更新时间
    /**
     * Both are plain ints copied through the parcel unchanged, and this class does no sorting by
     * them.
     */
    private int topSign;//置顶标志
    private int orderNumber;//显示顺序标志

    /**
     * Each of these may be null; writeParcelable and readParcelable carry a null through
     * unchanged.
     */
    private Group group;
    private NoteBook noteBook;
    private ConversationInfo conversationInfo;
    private Resource folder;

    public ForwardHistory() {
    }

    public static final Creator<ForwardHistory> CREATOR = new Creator<ForwardHistory>() {
        @Override
        public ForwardHistory createFromParcel(Parcel in) {
            return new ForwardHistory(in);
        }

        @Override
        public ForwardHistory[] newArray(int size) {
            return new ForwardHistory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(id);
        dest.writeInt(targetType);
        dest.writeString(json);
        dest.writeLong(updateTime);
        dest.writeInt(topSign);
        dest.writeInt(orderNumber);
        // The nested objects come after all plain fields. The reader must take them in the same
        // order: group, notebook, conversation, folder.
        dest.writeParcelable(group, flags);
        dest.writeParcelable(noteBook, flags);
        dest.writeParcelable(conversationInfo, flags);
        dest.writeParcelable(folder, flags);
    }

    /**
     * Each nested read passes its own class's loader so the Parcel can find that class when
     * rebuilding the object.
     */
    protected ForwardHistory(Parcel in) {
        this.userId = in.readString();
        this.id = in.readString();
        this.targetType = in.readInt();
        this.json = in.readString();
        this.updateTime = in.readLong();
        this.topSign = in.readInt();
        this.orderNumber = in.readInt();
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.noteBook = in.readParcelable(NoteBook.class.getClassLoader());
        this.conversationInfo = in.readParcelable(ConversationInfo.class.getClassLoader());
        this.folder = in.readParcelable(Resource.class.getClassLoader());
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getTopSign() {
        return topSign;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public ConversationInfo getConversationInfo() {
        return conversationInfo;
    }

    public void setConversationInfo(ConversationInfo conversationInfo) {
        this.conversationInfo = conversationInfo;
    }

    public Resource getFolder() {
        return folder;
    }

    public void setFolder(Resource folder) {
        this.folder = folder;
    }
}
