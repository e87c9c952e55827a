/*
 * Carries the data of a one-key create-group operation between Android components as a Parcelable:
 * six strings, a typed list of OneKeyOptCreateGroupItem and an int opt code. opt starts at
 * OPT_DEFAULT (0); OPT_CREATE_GROUP is 1 and OPT_CREATE_CHAT is 2. The Parcel constructor reads
 * fields in the order writeToParcel writes them, and CREATOR calls that constructor to rebuild an
 * instance.
 */
package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.bean.OneKeyOptCreateGroupItem;

import java.util.List;

/**
 * 一键建群 bean
 * 
 * 
 */
public class OneKeyOperationItem implements Parcelable {
    public static final int OPT_CREATE_GROUP = 1;
    public static final int OPT_CREATE_CHAT = 2;
    public static final int OPT_DEFAULT = 0;

    private String creatorPuid;// 创建人uid
    private String bbsId;// 新建群的bbsid
    private String groupChatId;//im标示
    private String departmentId;
    private String activeName;
    private String memberUrl;

    private List<OneKeyOptCreateGroupItem> memberPuids;

    private int opt = OPT_DEFAULT; //默认0

    public OneKeyOperationItem() {
        super();
    }

    /**
     * Must read in the same order writeToParcel writes: six strings, then the typed list, then
     * opt. Adding or reordering a field in one method without the other shifts every later value.
     */
    protected OneKeyOperationItem(Parcel in) {
        creatorPuid = in.readString();
        bbsId = in.readString();
        groupChatId = in.readString();
        departmentId = in.readString();
        activeName = in.readString();
        memberUrl = in.readString();
        // A list written as null comes back as null here. Each element is rebuilt with
        // OneKeyOptCreateGroupItem.CREATOR.
        memberPuids = in.createTypedArrayList(OneKeyOptCreateGroupItem.CREATOR);
        opt = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<OneKeyOperationItem> CREATOR = new Creator<OneKeyOperationItem>() {
        @Override
        public OneKeyOperationItem createFromParcel(Parcel in) {
            return new OneKeyOperationItem(in);
        }

        @Override
        public OneKeyOperationItem[] newArray(int size) {
            return new OneKeyOperationItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(creatorPuid);
        dest.writeString(bbsId);
        dest.writeString(groupChatId);
        dest.writeString(departmentId);
        dest.writeString(activeName);
        dest.writeString(memberUrl);
        dest.writeTypedList(memberPuids);
        dest.writeInt(opt);
    }

    public List<OneKeyOptCreateGroupItem> getMemberPuids() {
        return memberPuids;
    }

    public void setMemberPuids(List<OneKeyOptCreateGroupItem> memberPuids) {
        this.memberPuids = memberPuids;
    }

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }


    public String getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public String getMemberUrl() {
        return memberUrl;
    }

    public void setMemberUrl(String memberUrl) {
        this.memberUrl = memberUrl;
    }

    /**
     * Same field as getMemberPuids under a different spelling. Both accessor pairs read and write
     * memberPuids.
     */
    public List<OneKeyOptCreateGroupItem> getMemeberPaids() {
        return memberPuids;
    }

    public void setMemeberPaids(List<OneKeyOptCreateGroupItem> memberPuids) {
        this.memberPuids = memberPuids;
    }
    
    /**
     * 0 declares that the parceled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
