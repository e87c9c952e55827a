/*
 * Turns one node of a course tree into a Parcelable: an int type, three model fields, a parent
 * link and a list of children. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. The parent is written as a copy without its
 * children, so parent and child links cannot loop while the item is being written.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.group.Attachment;

import java.util.List;

class CourseItem implements Parcelable {

    /**
     * Values for type. The activity puts CLAZZ under "type" in the bundle it hands to its
     * fragments.
     */
    final static int CLAZZ = 0;
    final static int MISSION_GROUP = 1;
    final static int MISSION = 2;

    private int type;
    private Clazz clazz;
    private MissionGroup missionGroup;
    private Attachment mission;
    private CourseItem parent;
    private List<CourseItem> subList;

    public CourseItem() {

    }

    /**
     * Must read exactly the sequence that writeToParcel writes. A new field has to be added at the
     * same place in both methods.
     */
    protected CourseItem(Parcel in) {
        this.type = in.readInt();
        this.clazz = in.readParcelable(Clazz.class.getClassLoader());
        this.missionGroup = in.readParcelable(MissionGroup.class.getClassLoader());
        this.mission = in.readParcelable(Attachment.class.getClassLoader());
        // The parent is written and read as a nested CourseItem without its subList, so an item
        // arrives with its own copy of its parent rather than a shared reference.
        this.parent = in.readParcelable(CourseItem.class.getClassLoader());
        // A null subList is written by writeTypedList as a length of -1 and comes back here as
        // null, not as an empty list.
        this.subList = in.createTypedArrayList(CourseItem.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeParcelable(this.clazz, flags);
        dest.writeParcelable(this.missionGroup, flags);
        dest.writeParcelable(this.mission, flags);
        // If the parent's subList held this item, writing the whole parent would write this item
        // again and recurse without end. The copy keeps the parent's own parent, so the full
        // ancestor chain is still written, each level without its children.
        dest.writeParcelable(this.parent == null ? null : this.parent.copyWithoutSubList(), flags);
        dest.writeTypedList(subList);
    }

    public static final Parcelable.Creator<CourseItem> CREATOR = new Parcelable.Creator<CourseItem>() {
        @Override
        public CourseItem createFromParcel(Parcel source) {
            return new CourseItem(source);
        }

        @Override
        public CourseItem[] newArray(int size) {
            return new CourseItem[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public MissionGroup getMissionGroup() {
        return missionGroup;
    }

    public void setMissionGroup(MissionGroup missionGroup) {
        this.missionGroup = missionGroup;
    }

    public Attachment getMission() {
        return mission;
    }

    public void setMission(Attachment mission) {
        this.mission = mission;
    }

    public CourseItem getParent() {
        return parent;
    }

    public void setParent(CourseItem parent) {
        this.parent = parent;
    }

    public List<CourseItem> getSubList() {
        return subList;
    }

    public void setSubList(List<CourseItem> subList) {
        this.subList = subList;
    }

    /**
     * Shallow copy: the model objects and the parent link are shared with this item, and subList
     * stays null.
     */
    private CourseItem copyWithoutSubList() {
        CourseItem copy = new CourseItem();
        copy.type = this.type;
        copy.clazz = this.clazz;
        copy.missionGroup = this.missionGroup;
        copy.mission = this.mission;
        copy.parent = this.parent;
        return copy;
    }

}
