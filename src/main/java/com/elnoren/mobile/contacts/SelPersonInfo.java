/*
 * Holds a selection of people, departments, groups, classes and chat groups, and can pass it
 * between components as a Parcelable. Callers add or replace items by type, then call updateData
 * to build list_person_all, the person list shown in the interface, optionally with duplicates
 * removed. getItem indexes a combined view of groups, then departments, then list_person_all.
 * Person lists can also bypass the parcel through the static TEMP_LIST_PERSON: setStaticPersonData
 * fills it, only a flag is written, and the Parcel constructor copies the list back into
 * list_person.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class SelPersonInfo implements Parcelable {

    public ArrayList<ContactPersonInfo> list_person;
    public ArrayList<ContactsDepartmentInfo> list_dept;
    public ArrayList<Group> list_group;
    public ArrayList<Clazz> list_clazz;
    public ArrayList<AttChatGroup> list_chat_group;

    /**
     * Derived from list_person by updateData, and stale until that method runs again.
     */
    private ArrayList<ContactPersonInfo> list_person_all;
    private boolean useStaticData = false;
    /**
     * Shared by all instances; the no-argument constructor, clear and each Parcel read empty it.
     */
    private static ArrayList<ContactPersonInfo> TEMP_LIST_PERSON = new ArrayList<>();

    public SelPersonInfo() {
        TEMP_LIST_PERSON.clear();
        list_person = new ArrayList<>();
        list_person_all = new ArrayList<>();
        list_dept = new ArrayList<>();
        list_group = new ArrayList<>();
        list_clazz = new ArrayList<>();
        list_chat_group = new ArrayList<>();
    }

    protected SelPersonInfo(Parcel in) {
        list_person = in.createTypedArrayList(ContactPersonInfo.CREATOR);
        list_dept = in.createTypedArrayList(ContactsDepartmentInfo.CREATOR);
        list_group = in.createTypedArrayList(Group.CREATOR);
        list_chat_group = in.createTypedArrayList(AttChatGroup.CREATOR);
        list_clazz = in.createTypedArrayList(Clazz.CREATOR);
        list_person_all = in.createTypedArrayList(ContactPersonInfo.CREATOR);
        useStaticData = in.readByte() != 0;
        // The static persons are appended after any persons read from the parcel.
        if (useStaticData) {
            list_person.addAll(TEMP_LIST_PERSON);
        }
        // Cleared after reading, so a second read of the same parcel adds no static persons.
        TEMP_LIST_PERSON.clear();
    }

    public static final Creator<SelPersonInfo> CREATOR = new Creator<SelPersonInfo>() {
        @Override
        public SelPersonInfo createFromParcel(Parcel in) {
            return new SelPersonInfo(in);
        }

        @Override
        public SelPersonInfo[] newArray(int size) {
            return new SelPersonInfo[size];
        }
    };

    /**
     * Only the flag travels in the parcel; the list itself waits in the static field, and creating
     * another SelPersonInfo before the parcel is read empties it.
     */
    public void setStaticPersonData(List<ContactPersonInfo> data) {
        TEMP_LIST_PERSON.clear();
        TEMP_LIST_PERSON.addAll(data);
        useStaticData = true;
    }

    /**
     * 更新用于界面显示的data
     */
    public void updateData(boolean deWeight) {
        // Rebuilt from scratch on each call.
        list_person_all.clear();
        if (deWeight) {
            ArrayList<ContactPersonInfo> list_person_tmp = new ArrayList<>();
            for (ContactPersonInfo person : list_person) {
                int type = person.getType();
                // Only these type values are deduplicated, by equals against people already kept;
                // people of any other type are copied even when repeated. Example: two equal
                // entries of type 6 keep one, while two equal entries of type 3 keep both. The
                // check scans the kept list once per person.
                if (6 == type ||
                        7 == type ||
                        9 == type ||
                        0 == type ||
                        12 == type ||
                        13 == type ||
                        14 == type ||
                        15 == type) {
                    boolean bIgnore = false;
                    for (ContactPersonInfo personTmp : list_person_tmp) {
                        if (person.equals(personTmp)) {
                            bIgnore = true;
                            break;
                        }
                    }
                    if (!bIgnore) {
                        list_person_tmp.add(person);
                    }
                } else {
                    list_person_tmp.add(person);
                }
            }
            list_person_all.addAll(list_person_tmp);
        } else {
            list_person_all.addAll(list_person);
        }
    }

    public ArrayList<ContactPersonInfo> getList_person_all() {
        return list_person_all;
    }

    /**
     * Counts list_person rather than list_person_all, and includes classes and chat groups, which
     * getItem does not index.
     */
    public int getSize() {
        return list_person.size() + list_dept.size() + list_group.size() + list_clazz.size() + list_chat_group.size();
    }

    public int getDeWeightSize() {
        // Refreshes list_person_all with duplicates removed, then counts people, departments and
        // groups, the three lists getItem covers.
        updateData(true);
        return list_person_all.size() + list_dept.size() + list_group.size();
    }

    public Object getItem(int position) {
        // Groups come first, then departments, then people: with 2 groups and 3 departments,
        // position 4 is department 2 and position 6 is person 1 of list_person_all.
        if (position < list_group.size()) {
            return list_group.get(position + 0);
        } else if (position < list_group.size() + list_dept.size()) {
            return list_dept.get(position - list_group.size());
        } else {
            return list_person_all.get(position - list_group.size() - list_dept.size());
        }
    }

    public void removeItem(Object item) {
        // Classes are not handled here, so passing a Clazz removes nothing.
        if (item instanceof ContactPersonInfo) {
            list_person.remove(item);
        } else if (item instanceof ContactsDepartmentInfo) {
            list_dept.remove(item);
        } else if (item instanceof Group) {
            list_group.remove(item);
        } else if (item instanceof AttChatGroup) {
            list_chat_group.remove(item);
        }
    }

    public void removeAllPersonByUid(String uid) {
        if (StringUtils3.isEmpty(uid)) {
            return;
        }
        // Walks backwards so that removals do not shift the indices still to be visited.
        int size = list_person.size();
        for (int i = size - 1; i >= 0; i--) {
            String uid_temp = list_person.get(i).getUid();
            if (uid.equals(uid_temp)) {
                list_person.remove(i);
            }
        }
    }

    public void removeAllPersonByPuid(String puid) {
        if (StringUtils3.isEmpty(puid)) {
            return;
        }
        int size = list_person.size();
        for (int i = size - 1; i >= 0; i--) {
            String puid_temp = list_person.get(i).getPuid();
            if (puid.equals(puid_temp)) {
                list_person.remove(i);
            }
        }
    }

    /**
     * Duplicates are skipped through each list's contains, so equals decides; items of any other
     * type are ignored.
     */
    public void addItem(Object item) {
        if (item instanceof ContactPersonInfo) {
            if (!list_person.contains(item)) {
                list_person.add((ContactPersonInfo) item);
            }
        } else if (item instanceof ContactsDepartmentInfo) {
            if (!list_dept.contains(item)) {
                list_dept.add((ContactsDepartmentInfo) item);
            }
        } else if (item instanceof Group) {
            if (!list_group.contains(item)) {
                list_group.add((Group) item);
            }
        } else if (item instanceof Clazz) {
            if (!list_clazz.contains(item)) {
                list_clazz.add((Clazz) item);
            }
        } else if (item instanceof AttChatGroup) {
            if (!list_chat_group.contains(item)) {
                list_chat_group.add((AttChatGroup) item);
            }
        }
    }

    /**
     * Overwrites each person's type in place before adding; a null list is ignored here.
     */
    public void addPersonList(List<ContactPersonInfo> data, int personType) {
        if (null == data) {
            return;
        }
        for (ContactPersonInfo contactPersonInfo : data) {
            contactPersonInfo.setType(personType);
        }
        addPersonList(data);
    }

    public void addPersonList(List<ContactPersonInfo> data) {
        // No duplicate check here, unlike addItem.
        list_person.addAll(data);
    }

    public void setPersonList(List<ContactPersonInfo> data, int personType) {
        // Removes every person of personType, then adds data tagged with that type, replacing that
        // whole category.
        for (int i = list_person.size() - 1; i >= 0; i--) {
            int type = list_person.get(i).getType();
            if (type == personType) {
                list_person.remove(i);
            }
        }
        addPersonList(data, personType);
    }

    public ArrayList<ContactPersonInfo> getPersonList(int... personTypes) {
        // With no types, the live list_person itself is returned, not a copy; otherwise a new list
        // holds the people that match any given type.
        if (null == personTypes || personTypes.length == 0) {
            return list_person;
        }
        ArrayList<ContactPersonInfo> data = new ArrayList<>();
        for (ContactPersonInfo contactPersonInfo : list_person) {
            for (int type : personTypes) {
                if (contactPersonInfo.getType() == type) {
                    data.add(contactPersonInfo);
                    break;
                }
            }
        }
        return data;
    }

    /**
     * @param bCustom false 对应 custom 为 1 的部门，true 对应其余部门
     */
    public ArrayList<ContactsDepartmentInfo> getDepartmentList(boolean bCustom) {
        ArrayList<ContactsDepartmentInfo> data = new ArrayList<>();
        for (ContactsDepartmentInfo departmentInfo : list_dept) {
            // Selects departments with custom 1 when bCustom is false, and all others when it is
            // true, for example custom 0 or 2.
            if ((departmentInfo.getCustom() == 1) == !bCustom) {
                data.add(departmentInfo);
            }
        }
        return data;
    }

    /**
     * @param bCustom false 对应 custom 为 1 的部门，true 对应其余部门
     */
    public void setDepartmentInfoList(List<ContactsDepartmentInfo> data, boolean bCustom) {
        for (int i = list_dept.size() - 1; i >= 0; i--) {
            ContactsDepartmentInfo departmentInfo = list_dept.get(i);
            if ((departmentInfo.getCustom() == 1) == !bCustom) {
                list_dept.remove(i);
            }
        }
        addDepartmentInfoList(data, bCustom);
    }

    /**
     * @param bCustom false 时 custom 设为 1，true 时设为 0
     */
    public void addDepartmentInfoList(List<ContactsDepartmentInfo> data, boolean bCustom) {
        for (ContactsDepartmentInfo contactsDepartmentInfo : data) {
            // Tags each incoming department so that getDepartmentList with the same bCustom finds
            // it again.
            contactsDepartmentInfo.setCustom(!bCustom ? 1 : 0);
        }
        list_dept.addAll(data);
    }

    public boolean isUseStaticData() {
        return useStaticData;
    }

    public void setUseStaticData(boolean useStaticData) {
        this.useStaticData = useStaticData;
    }

    /**
     * Also empties the shared static list used by setStaticPersonData.
     */
    public void clear() {
        TEMP_LIST_PERSON.clear();
        list_person.clear();
        list_dept.clear();
        list_group.clear();
        list_chat_group.clear();
        list_clazz.clear();
        list_person_all.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: persons, departments, groups, chat groups,
        // classes, the all-persons list, then the static-data flag.
        dest.writeTypedList(list_person);
        dest.writeTypedList(list_dept);
        dest.writeTypedList(list_group);
        dest.writeTypedList(list_chat_group);
        dest.writeTypedList(list_clazz);
        dest.writeTypedList(list_person_all);
        dest.writeByte((byte) (useStaticData ? 1 : 0));
    }
}
