/*
 * Adapts a praising user's record to ContactPersonInfo by overriding its id, name, picture and
 * school getters with this class's own fields. Parcel support writes only the five fields declared
 * here, and equality adds both numeric ids to the parent's check.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.text.TextUtils;

import com.elnoren.mobile.contacts.ContactPersonInfo;

public class NotePraiseUser extends ContactPersonInfo {
    private int createrUserId;
    private String createUserName;
    private String uphoto;
    private String schoolName;
    private int createrPuid;

    @Override
    public String getUid() {
        // Turns the int into a string, so an unset id reads as "0"; getPuid works the same way.
        return createrUserId + "";
    }

    @Override
    public String getPuid() {
        return createrPuid + "";
    }

    @Override
    public String getName() {
        return createUserName;
    }

    @Override
    public String getShowName() {
        return createUserName;
    }

    @Override
    public String getPic() {
        // Copies uphoto into the parent's picture the first time the parent has none, so later
        // calls return it from the parent. If uphoto is also empty, the copy repeats on each call.
        if (TextUtils.isEmpty(super.getPic())) {
            super.setPic(uphoto);
        }
        return super.getPic();
    }

    public NotePraiseUser() {
    }

    public int getCreaterUserId() {
        return createrUserId;
    }

    public void setCreaterUserId(int createrUserId) {
        this.createrUserId = createrUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getUphoto() {
        return uphoto;
    }

    public void setUphoto(String uphoto) {
        this.uphoto = uphoto;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolname) {
        this.schoolName = schoolname;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    /**
     * Overrides the parent's lower-case getter so that getSchoolname and getSchoolName return the
     * same field.
     */
    @Override
    public String getSchoolname() {
        return schoolName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only this class's fields, in the order the Parcel constructor reads them back.
        dest.writeInt(this.createrUserId);
        dest.writeString(this.createUserName);
        dest.writeString(this.uphoto);
        dest.writeString(this.schoolName);
        dest.writeInt(this.createrPuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected NotePraiseUser(Parcel in) {
        this.createrUserId = in.readInt();
        this.createUserName = in.readString();
        this.uphoto = in.readString();
        this.schoolName = in.readString();
        this.createrPuid = in.readInt();
    }

    public static final Creator<NotePraiseUser> CREATOR = new Creator<NotePraiseUser>() {
        @Override
        public NotePraiseUser createFromParcel(Parcel source) {
            return new NotePraiseUser(source);
        }

        @Override
        public NotePraiseUser[] newArray(int size) {
            return new NotePraiseUser[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equal only when the parent's equals holds and both createrUserId and createrPuid match.
        if (!super.equals(o)) return false;

        NotePraiseUser that = (NotePraiseUser) o;

        return createrUserId == that.createrUserId && createrPuid == that.createrPuid;
    }

    @Override
    public int hashCode() {
        // Mixes createrPuid into the parent's hash. Equal objects share both, so their hashes
        // agree.
        int result = super.hashCode();
        result = 31 * result + createrPuid;
        return result;
    }

}
