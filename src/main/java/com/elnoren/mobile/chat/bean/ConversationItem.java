/*
 * Holds one conversation-list entry and passes it between Android components as a Parcelable. The
 * fields are an id, a message id, a type, update and insert times, a folder id, a status and a
 * deletion flag. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so the two must change together. Identity for equals and hashCode is the pair of getId()
 * and type, and getId() prefers msgId over id. A static helper maps a conversation type to a
 * message species type.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;

public class ConversationItem implements Parcelable {
  /**
   * Rebuilds items through the protected Parcel constructor and allocates typed arrays for
   * newArray; the two public helpers only forward to those.
   */
  public static final Parcelable.Creator<ConversationItem> CREATOR =
          new Parcelable.Creator<ConversationItem>() {
            @Override
            public ConversationItem createFromParcel(Parcel source) {
              return createItem(source);
            }

            @Override
            public ConversationItem[] newArray(int size) {
              return createItemArray(size);
            }

            public ConversationItem createItem(Parcel parcel) {
              return new ConversationItem(parcel);
            }

            public ConversationItem[] createItemArray(int size) {
              return new ConversationItem[size];
            }
          };

  private String id;
  private String msgId;
  private int type;
  private long updateTime;
  private long insertTime;
  private String folderId;
  /**
   * Items built with the no-arg constructor start with status 1; the Parcel constructor overwrites
   * it with whatever value was written.
   */
  private int status = 1;
  private int isDelConversation;

  public ConversationItem() {
  }

  /**
   * Reads in writeToParcel's order: id, msgId, type, updateTime, insertTime, folderId, status,
   * isDelConversation. A Parcel carries no field names, so moving one read shifts every later
   * value.
   */
  protected ConversationItem(Parcel in) {
    this.id = in.readString();
    this.msgId = in.readString();
    this.type = in.readInt();
    this.updateTime = in.readLong();
    this.insertTime = in.readLong();
    this.folderId = in.readString();
    this.status = in.readInt();
    this.isDelConversation=in.readInt();
  }

  /**
   * Returns msgId when it is non-null and non-empty, otherwise id. With id "a" and msgId "", the
   * result is "a"; with msgId "m", it is "m". setId changes only id, so it has no visible effect
   * here while msgId is set.
   */
  public String getId() {
    if (!TextUtils.isEmpty(msgId)) {
      return msgId;
    }
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public long getInsertTime() {
    return insertTime;
  }

  public void setInsertTime(long insertTime) {
    this.insertTime = insertTime;
  }

  public String getFolderId() {
    return folderId;
  }

  public void setFolderId(String folderId) {
    this.folderId = folderId;
  }

  public String getMsgId() {
    return msgId;
  }

  public void setMsgId(String msgId) {
    this.msgId = msgId;
  }

  public int getIsDelConversation() {
    return isDelConversation;
  }

  public void setIsDelConversation(int isDelConversation) {
    this.isDelConversation = isDelConversation;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * Two items are equal when their types match and their getId() values match, with two nulls
   * counting as a match. Folder, times and status are ignored. Because getId() prefers msgId, an
   * item with msgId "m" equals one with id "m" and no msgId when the types agree.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ConversationItem item = (ConversationItem) o;

    if (type != item.type) return false;
    return getId() != null ? getId().equals(item.getId()) : item.getId() == null;
  }

  /**
   * Computes 31 * hash(getId()) + type, using 0 for a null id, so it covers the same two values
   * equals compares and equal items hash alike.
   */
  @Override public int hashCode() {
    String itemId = getId();
    int result = itemId != null ? itemId.hashCode() : 0;
    result = 31 * result + type;
    return result;
  }

  // Maps a conversation type to its message species type
  public static int getTypeFromConversionType(int type) {
    int intType = 0;
    // Group and course types both give 1002 and single chat gives 1001. Every other type goes to
    // ConversationInfo.convertToMessageSpeciesType.
    switch (type) {
      case ConversationInfo.TYPE_CHAT_GOURP:
      case ConversationInfo.TYPE_CHAT_COURSE:
        intType = 1002;
        break;
      case ConversationInfo.TYPE_CHAT_SINGLE:
        intType = 1001;
        break;
      default:
        intType = ConversationInfo.convertToMessageSpeciesType(type);
        break;
    }
    return intType;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Write order must stay in step with the Parcel constructor's read order.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.msgId);
    dest.writeInt(this.type);
    dest.writeLong(this.updateTime);
    dest.writeLong(this.insertTime);
    dest.writeString(this.folderId);
    dest.writeInt(this.status);
    dest.writeInt(this.isDelConversation);
  }
}
