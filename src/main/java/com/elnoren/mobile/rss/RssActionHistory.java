/*
 * Records one subscription or favorite action on a resource as a Parcelable: what was done, to
 * which item and for which owner and school. The ACTION_ and ACTION_TYPE_ constants give named
 * codes for action and actionType, though the setters accept any int. getResourceType turns the
 * stored numeric type into a name through ResourceTypes rather than storing one.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.document.ResourceTypes;

public class RssActionHistory implements Parcelable {

    /**
     * Codes for action; a new instance starts with action 0, which matches none of them.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_DEL = 2;
    public static final int ACTION_REMOVE = 3;

    /**
     * Codes for actionType; a new instance already has actionType 0, which equals
     * ACTION_TYPE_SUBSCRIPION.
     */
    public static final int ACTION_TYPE_SUBSCRIPION = 0;
    public static final int ACTION_TYPE_FAVORITE = 1;

    private long id;
    private int type;
    private String uuid;
    private String dxid;
    private int action;
    private String cataId;
    private String cover;
    private String ssnum;
    private String owner;
    private String bookname;
    private String author;
    private int actionType;
    private String schoolId;

    public static final Creator<RssActionHistory> CREATOR = new Creator<RssActionHistory>() {
        @Override
        public RssActionHistory[] newArray(int size) {
            return new RssActionHistory[size];
        }

        @Override
        public RssActionHistory createFromParcel(Parcel source) {
            return new RssActionHistory(source);
        }

    };


    /**
     * Parcel layout is id as a long, then type, action and actionType as ints, then nine strings
     * from cataId to schoolId. This is not the declaration order, so keep it identical to
     * writeToParcel; one mismatch misreads every later field.
     */
    public RssActionHistory(Parcel src) {
        id = src.readLong();
        type = src.readInt();
        action = src.readInt();
        actionType = src.readInt();
        cataId = src.readString();
        uuid = src.readString();
        dxid = src.readString();
        cover = src.readString();
        ssnum = src.readString();
        bookname = src.readString();
        author = src.readString();
        owner = src.readString();
        schoolId = src.readString();
    }

    /**
     * Leaves id, type, action and actionType at 0 and every string null.
     */
    public RssActionHistory() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeInt(action);
        dest.writeInt(actionType);
        dest.writeString(cataId);
        dest.writeString(uuid);
        dest.writeString(dxid);
        dest.writeString(cover);
        dest.writeString(ssnum);
        dest.writeString(bookname);
        dest.writeString(author);
        dest.writeString(owner);
        dest.writeString(schoolId);
    }


    public long getId() {
        return id;
    }


    public void setId(long id) {
        this.id = id;
    }


    public int getType() {
        return type;
    }


    public void setType(int type) {
        this.type = type;
    }


    public int getAction() {
        return action;
    }


    public void setAction(int action) {
        this.action = action;
    }


    public String getCataId() {
        return cataId;
    }


    public void setCataId(String cataId) {
        this.cataId = cataId;
    }


    public String getUuid() {
        return uuid;
    }


    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    public String getDxid() {
        return dxid;
    }


    public void setDxid(String dxid) {
        this.dxid = dxid;
    }


    public String getCover() {
        return cover;
    }


    public void setCover(String cover) {
        this.cover = cover;
    }


    public String getSsnum() {
        return ssnum;
    }


    public void setSsnum(String ssnum) {
        this.ssnum = ssnum;
    }


    public String getBookname() {
        return bookname;
    }


    public void setBookname(String bookname) {
        this.bookname = bookname;
    }


    public String getAuthor() {
        return author;
    }


    public void setAuthor(String author) {
        this.author = author;
    }


    public String getOwner() {
        return owner;
    }


    public void setOwner(String owner) {
        this.owner = owner;
    }


    /**
     * Not backed by a field: derives a name from the int type on each call through
     * ResourceTypes.nameOf, so it has no setter and adds nothing to the Parcel.
     */
    public String getResourceType() {
        return ResourceTypes.nameOf(type);
    }


    public int getActionType() {
        return actionType;
    }


    public void setActionType(int actionType) {
        this.actionType = actionType;
    }


    public String getSchoolId() {
        return schoolId;
    }


    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }


}
