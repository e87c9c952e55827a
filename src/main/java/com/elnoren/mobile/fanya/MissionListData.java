/*
 * Pairs a MissionGroup with its list of Attachment missions so both can be passed together through
 * a Parcel.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.group.Attachment;

import java.util.ArrayList;
import java.util.List;

public class MissionListData implements Parcelable{
    private MissionGroup missionGroup;
    private List<Attachment> missionList;

    public MissionGroup getMissionGroup() {
        return missionGroup;
    }

    public void setMissionGroup(MissionGroup missionGroup) {
        this.missionGroup = missionGroup;
    }

    public List<Attachment> getMissionList() {
        return missionList;
    }

    public void setMissionList(List<Attachment> missionList) {
        this.missionList = missionList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.missionGroup, flags);
        // writeList stores each element together with its type, so the reader needs a class loader
        // that can find Attachment.
        dest.writeList(this.missionList);
    }

    public MissionListData() {
    }

    protected MissionListData(Parcel in) {
        // MissionGroup's class loader lets readParcelable resolve the class name that
        // writeParcelable stored.
        this.missionGroup = in.readParcelable(MissionGroup.class.getClassLoader());
        // readList appends into an existing list, so a fresh ArrayList is created first, and the
        // result is always an ArrayList.
        this.missionList = new ArrayList<Attachment>();
        in.readList(this.missionList, Attachment.class.getClassLoader());
    }

    public static final Parcelable.Creator<MissionListData> CREATOR = new Parcelable.Creator<MissionListData>() {
        @Override
        public MissionListData[] newArray(int size) {
            return new MissionListData[size];
        }


        @Override
        public MissionListData createFromParcel(Parcel source) {
            return new MissionListData(source);
        }
    };
}
