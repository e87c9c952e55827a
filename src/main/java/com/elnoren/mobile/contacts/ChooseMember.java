/*
 * Parcelable holder for one picked member: an int memberType plus three nullable slots for a
 * person, a department or a group. The nested MEMBER_TYPE enum names the same three kinds, but
 * nothing here ties the int to it or checks that the matching slot is filled.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;

public class ChooseMember implements Parcelable {
    public enum MEMBER_TYPE {
        PERSONAL,DEPARTMENT,GROUP
    }

private int memberType;
    private ContactPersonInfo personal;
    private ContactsDepartmentInfo department;
    private Group group;

    public ChooseMember() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: memberType, personal, department, group. A
     * new field must go at the same position in both methods, and a slot that was null when
     * written comes back as null.
     */
    protected ChooseMember(Parcel in) {
        memberType = in.readInt();
        personal = in.readParcelable(ContactPersonInfo.class.getClassLoader());
        department = in.readParcelable(ContactsDepartmentInfo.class.getClassLoader());
        group = in.readParcelable(Group.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(memberType);
        dest.writeParcelable(personal, flags);
        dest.writeParcelable(department, flags);
        dest.writeParcelable(group, flags);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances, and arrays of them, from
     * a parcel.
     */
    public static final Parcelable.Creator<ChooseMember> CREATOR = new Parcelable.Creator<ChooseMember>() {
        @Override
        public ChooseMember createFromParcel(Parcel in) {
            return new ChooseMember(in);
        }

        @Override
        public ChooseMember[] newArray(int size) {
            return new ChooseMember[size];
        }
    };

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public ContactPersonInfo getPersonal() {
        return personal;
    }

    public void setPersonal(ContactPersonInfo personal) {
        this.personal = personal;
    }

    public ContactsDepartmentInfo getDepartment() {
        return department;
    }

    public void setDepartment(ContactsDepartmentInfo department) {
        this.department = department;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
