/*
 * Models a notebook as a Parcelable value holding ids, a name, counts, sharing settings and
 * ordering fields. Friend group ids are stored as one comma-separated string, and list helpers
 * split and join it. isChangedOpenedState compares the sharing-related fields of two notebooks.
 * compareTo puts notebooks with top 1 first, then orders by sort value and update time, as Note
 * does but without Note's update-time fallback. The Parcel constructor and writeToParcel must keep
 * the same field order.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class NoteBook implements Parcelable, Comparable<NoteBook> {

    public static final String MY_RESUME_CID = "MY_RESUME_CID";// 我的简历
    public static final String MY_WORKS_CID = "MY_WORKS_CID";
    public static final String SHARE_TO_FRIEND = "共享";
    public static final String SHARE_TO_PUBLIC = "公开笔记";

    private String cid;
    private String pcid;
    private String name;
    private String introduce;
    private long createTime;
    private long updateTime;
    /**
     * numCount and subNoteBookCount are plain stored counters; this class never recomputes them.
     */
    private int numCount;
    private int subNoteBookCount;

    private int editStatus = 0;
    /**
     * openedState is checked by equals, hashCode and isChangedOpenedState.
     */
    private int openedState = 0;
    private int version; // 笔记本编辑版本
    private int top = 0; // 1:置顶
    private double sort; // 排序规则
    /**
     * A comma-separated id string, read and written through getListFriendsGroupId and
     * setListFriendsGroupId as well as the raw setter.
     */
    private String friendsGroupIds;
    private String circleGroupIds;
    /**
     * A new notebook starts at level 1; level takes part in equals and hashCode.
     */
    private int level = 1;
    private String groupInfos;
    /**
     * Defaults to true and travels in a parcel as one byte.
     */
    private boolean showIcon = true;
    private String createrPuid; // 创建人的puid
    private int deleted;

    public NoteBook() {
    }

    /**
     * Reads in exactly writeToParcel's order, which differs from the declaration order (createTime
     * and updateTime come after level), so the two methods must change together.
     */
    protected NoteBook(Parcel in) {
        cid = in.readString();
        pcid = in.readString();
        name = in.readString();
        introduce = in.readString();
        numCount = in.readInt();
        version = in.readInt();
        editStatus = in.readInt();
        openedState = in.readInt();
        top = in.readInt();
        sort = in.readDouble();
        level = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        friendsGroupIds = in.readString();
        circleGroupIds = in.readString();
        groupInfos = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written.
        showIcon = in.readByte() != 0;
        createrPuid = in.readString();
        deleted = in.readInt();
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPcid() {
        return pcid;
    }

    public void setPcid(String pcid) {
        this.pcid = pcid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        // Returns the raw field with no fallback to createTime, so a value of 0 stays 0 and ranks
        // behind any positive update time among notebooks with equal sort.
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getNumCount() {
        return numCount;
    }

    public void setNumCount(int numCount) {
        this.numCount = numCount;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public double getSort() {
        return sort;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getFriendsGroupIds() {
        return friendsGroupIds;
    }

    public int getSubNoteBookCount() {
        return subNoteBookCount;
    }

    public void setSubNoteBookCount(int subNoteBookCount) {
        this.subNoteBookCount = subNoteBookCount;
    }

    public String getCircleGroupIds() {
        return circleGroupIds;
    }

    public void setCircleGroupIds(String circleGroupIds) {
        this.circleGroupIds = circleGroupIds;
    }

    public String getGroupInfos() {
        return groupInfos;
    }

    public void setGroupInfos(String groupInfos) {
        this.groupInfos = groupInfos;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public List<String> getListFriendsGroupId() {
        List<String> list = new ArrayList<String>();
        // Splits on commas and drops any piece that StringUtils3 reports as empty; for example
        // "a,,b," gives [a, b].
        if (StringUtils3.isEmpty(friendsGroupIds)) {
            return list;
        } else {
            String[] arrStr = friendsGroupIds.split(",");
            for (String str : arrStr) {
                if (StringUtils3.isEmpty(str)) {
                    continue;
                }
                list.add(str);
            }
            return list;
        }
    }

    public void setListFriendsGroupId(List<String> list) {
        // A null or empty list stores an empty string, not null.
        if (list == null || list.isEmpty()) {
            friendsGroupIds = "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (String str : list) {
                // Each id is followed by a comma, so [a, b] is stored as "a,b,", which
                // getListFriendsGroupId reads back as [a, b].
                sb.append(str);
                sb.append(",");
            }
            friendsGroupIds = sb.toString();
        }
    }

    public void setFriendsGroupIds(String friendsGroupIds) {
        // Stores the string unchanged, without the normalisation the list setter applies.
        this.friendsGroupIds = friendsGroupIds;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids, name, introduce, sharing and ordering fields; timestamps, counts, version,
        // editStatus, groupInfos, showIcon, createrPuid and deleted do not affect equality.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteBook noteBook = (NoteBook) o;

        if (openedState != noteBook.openedState) return false;
        if (top != noteBook.top) return false;
        if (Double.compare(noteBook.sort, sort) != 0) return false;
        if (level != noteBook.level) return false;
        if (cid != null ? !cid.equals(noteBook.cid) : noteBook.cid != null) return false;
        if (pcid != null ? !pcid.equals(noteBook.pcid) : noteBook.pcid != null) return false;
        if (name != null ? !name.equals(noteBook.name) : noteBook.name != null) return false;
        if (introduce != null ?
                !introduce.equals(noteBook.introduce) : noteBook.introduce != null) return false;
        if (friendsGroupIds != null ?
                !friendsGroupIds.equals(noteBook.friendsGroupIds) : noteBook.friendsGroupIds != null)
            return false;
        return circleGroupIds != null ?
                circleGroupIds.equals(noteBook.circleGroupIds) : noteBook.circleGroupIds == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Uses exactly the fields equals compares, so equal notebooks hash alike; sort is folded
        // into an int from its bit pattern by xoring its two 32-bit halves.
        result = cid != null ? cid.hashCode() : 0;
        result = 31 * result + (pcid != null ? pcid.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (introduce != null ? introduce.hashCode() : 0);
        result = 31 * result + openedState;
        result = 31 * result + top;
        temp = Double.doubleToLongBits(sort);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + level;
        result = 31 * result + (friendsGroupIds != null ? friendsGroupIds.hashCode() : 0);
        result = 31 * result + (circleGroupIds != null ? circleGroupIds.hashCode() : 0);
        return result;
    }

    /**
     * 判断笔记本对开放程度等有了修改
     */
    public boolean isChangedOpenedState(NoteBook noteBook) {
        // A null notebook to compare against counts as unchanged.
        if (noteBook == null) {
            return false;
        }
        if (openedState != noteBook.getOpenedState()) {
            // A difference in openedState, in either group id string or in introduce counts as a
            // change; the strings are compared through StringUtils3.isEqual, so its null handling
            // applies.
            return true;
        } else if (!StringUtils3.isEqual(friendsGroupIds, noteBook.friendsGroupIds)
                || !StringUtils3.isEqual(circleGroupIds, noteBook.circleGroupIds)
                || !StringUtils3.isEqual(introduce, noteBook.getIntroduce())) {
            return true;
        }

        return false;
    }

    @Override
    public int compareTo(NoteBook another) {
        // Equal top values fall through to sortExcludeTop; otherwise the notebook whose top is 1
        // comes first.
        if (top == another.getTop()) {
            return sortExcludeTop(another);
        } else {
            return top == 1 ? -1 : 1;
        }
    }

    protected int sortExcludeTop(NoteBook another) {
        // A higher sort comes first; with equal sorts, the later updateTime comes first, read
        // straight from the fields. For example, with sorts of 5 and 5 and update times 300 and
        // 100, the 300 notebook gets -1.
        return sort == another.getSort() ? (updateTime == another.getUpdateTime() ? 0 : (updateTime > another
                .getUpdateTime() ? -1 : 1)) : (sort > another.getSort() ? -1 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads; groupInfos, createrPuid and deleted
        // travel too, even though equals ignores them.
        dest.writeString(cid);
        dest.writeString(pcid);
        dest.writeString(name);
        dest.writeString(introduce);
        dest.writeInt(numCount);
        dest.writeInt(version);
        dest.writeInt(editStatus);
        dest.writeInt(openedState);
        dest.writeInt(top);
        dest.writeDouble(sort);
        dest.writeInt(level);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(friendsGroupIds);
        dest.writeString(circleGroupIds);
        dest.writeString(groupInfos);
        // A boolean is written as a byte, 1 for true and 0 for false, which the constructor turns
        // back by testing for non-zero.
        dest.writeByte((byte) (showIcon ? 1 : 0));
        dest.writeString(createrPuid);
        dest.writeInt(deleted);
    }

    /**
     * Rebuilds notebooks from parcels through the protected constructor and sizes arrays for
     * typed-array reads.
     */
    public static final Parcelable.Creator<NoteBook> CREATOR = new Parcelable
            .Creator<NoteBook>() {
        public NoteBook createFromParcel(Parcel in) {
            return new NoteBook(in);
        }

        public NoteBook[] newArray(int size) {
            return new NoteBook[size];
        }
    };
}
