/*
 * Holds one department's fields with plain get/set pairs and carries them across screens as a
 * Parcelable. The Parcel constructor reads the eight values in exactly the order writeToParcel
 * writes them: string, string, int, string, int, int, int, int. Adding or moving a field therefore
 * means changing both methods together, and CREATOR builds each instance through that constructor.
 * Equality and hashing go by id, so list lookups such as contains treat two instances with the
 * same non-empty id as one department.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 联系人部门, one row of the contact_department table and one entry of the departments list that
 * the server returns. The Parcel layout follows the column order of ContactDepartmentTable.
 */
public class ContactsDepartmentInfo implements Parcelable {

    private String id;
    private String name;
    private int level;
    private String pid;
    private int type;
    /** 1 marks a custom department. */
    private int custom;
    private int creatorid;
    /** -1: no member count is shown. */
    private int usercount;

    public ContactsDepartmentInfo() {
    }

    /**
     * Reads id, name, level, pid, type, custom, creatorid and usercount in the writing order;
     * reading one value out of place shifts every value after it.
     */
    protected ContactsDepartmentInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        level = in.readInt();
        pid = in.readString();
        type = in.readInt();
        custom = in.readInt();
        creatorid = in.readInt();
        usercount = in.readInt();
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCustom() {
        return custom;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }

    public int getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(int creatorid) {
        this.creatorid = creatorid;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }

    /**
     * Two departments are the same when they have the same id, so a selection list holds each
     * department once.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        ContactsDepartmentInfo other = (ContactsDepartmentInfo) obj;
        // Ids decide only when both are non-empty. If either is null or empty, the check falls
        // back to Object identity, so two distinct instances without ids are never equal.
        if (!TextUtils.isEmpty(this.id) && !TextUtils.isEmpty(other.id)) {
            return TextUtils.equals(this.id, other.id);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, so instances that are equal by id share a hash; a null id gives 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence must stay the same as the reads in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(level);
        dest.writeString(pid);
        dest.writeInt(type);
        dest.writeInt(custom);
        dest.writeInt(creatorid);
        dest.writeInt(usercount);
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<ContactsDepartmentInfo> CREATOR = new Parcelable.Creator<ContactsDepartmentInfo>() {
        @Override
        public ContactsDepartmentInfo createFromParcel(Parcel in) {
            return new ContactsDepartmentInfo(in);
        }

        @Override
        public ContactsDepartmentInfo[] newArray(int size) {
            return new ContactsDepartmentInfo[size];
        }
    };
}
