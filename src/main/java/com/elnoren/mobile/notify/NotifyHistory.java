/*
 * Records a notice recipient target: targetType says what kind of target it is, and json holds its
 * serialized data. Each typed getter parses json into its own type on first use and caches the
 * object, while setters replace that cache directly. getName uses targetType to pick which parsed
 * view supplies the display name. A receiver-group entry holds a nested list of NotifyHistory
 * members, and createReceverGroupId derives an order-independent id from them. The whole object,
 * including cached views and nested members, travels as a Parcelable.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.group.Group;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.HashUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotifyHistory implements Parcelable {

    /**
     * 群
     */
    public static final int TARGET_TYPE_GROUP = 1;
    /**
     * 部门
     */
    public static final int TARGET_TYPE_DEPT = 2;
    /**
     * 个人
     */
    public static final int TARGET_TYPE_PERSON = 3;

    public static final int TARGET_TYPE_COURSE = 4;

    public static final int TARGET_TYPE_CHAT_GROUP = 5;

    /**
     * An entry whose json is an array of NotifyHistory members, as read by getListReceverGroup.
     */
    public static final int TARGET_TYPE_NOTICE_RECEIVER_GROUP = 6;

    private String userId;
    private String id;
    private int targetType;
    private String json;
    private long updateTime;
    private Group group;
    private ContactsDepartmentInfo contactsDepartmentInfo;
    private Clazz clazz;
    private ContactPersonInfo contactPersonInfo;
    private AttChatGroup attChatGroup;
    /**
     * getName and createReceverGroupId read this field directly, so it must first be filled by
     * setListReceverGroup or an earlier getListReceverGroup call, or both return null.
     */
    private List<NotifyHistory> listReceverGroup;

    public NotifyHistory() {


    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Group getGroup() {
        // The parsed object is cached only when non-null, so json that parses to null is parsed
        // again on each call. A later setJson does not refresh a value that is already cached; the
        // same holds for the other lazy getters.
        if (group == null) {
            group = GsonHelper.getGson().fromJson(getJson(), Group.class);

        }
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public ContactsDepartmentInfo getContactsDepartmentInfo() {
        if (contactsDepartmentInfo == null) {
            contactsDepartmentInfo = GsonHelper.getGson().fromJson(getJson(), ContactsDepartmentInfo.class);

        }
        return contactsDepartmentInfo;
    }

    public void setContactsDepartmentInfo(ContactsDepartmentInfo contactsDepartmentInfo) {
        this.contactsDepartmentInfo = contactsDepartmentInfo;
    }

    public Clazz getClazz() {
        if (clazz == null) {
            clazz = GsonHelper.getGson().fromJson(getJson(), Clazz.class);

        }
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public ContactPersonInfo getContactPersonInfo() {
        if (contactPersonInfo == null) {
            contactPersonInfo = GsonHelper.getGson().fromJson(getJson(), ContactPersonInfo.class);
        }
        return contactPersonInfo;
    }

    public void setContactPersonInfo(ContactPersonInfo contactPersonInfo) {
        this.contactPersonInfo = contactPersonInfo;
    }

    public AttChatGroup getAttChatGroup() {
        if (attChatGroup == null) {
            attChatGroup = GsonHelper.getGson().fromJson(getJson(), AttChatGroup.class);

        }
        return attChatGroup;
    }

    public void setAttChatGroup(AttChatGroup attChatGroup) {
        this.attChatGroup = attChatGroup;
    }

    public List<NotifyHistory> getListReceverGroup() {
        if (listReceverGroup == null) {
            // The TypeToken carries the element type, so Gson builds NotifyHistory elements for
            // the list.
            listReceverGroup = GsonHelper.getGson().fromJson(json, new TypeToken<ArrayList<NotifyHistory>>() {}.getType());

        }
        return listReceverGroup;
    }

    public void setListReceverGroup(List<NotifyHistory> listReceverGroup) {
        this.listReceverGroup = listReceverGroup;
    }

    public String createReceverGroupId() {
        // Returns null when there are no members or when no member has a non-empty id, and leaves
        // id unchanged in those cases.
        if (listReceverGroup == null || listReceverGroup.isEmpty()) {
            return null;
        } else {
            List<String> listTempIds = new ArrayList<>();
            for (NotifyHistory item : listReceverGroup) {
                if (!TextUtils.isEmpty(item.getId())) {
                    listTempIds.add(item.getId());
                }
            }
            if (listTempIds.isEmpty()) {
                return null;
            }
            // Sorting makes the id independent of member order. Members with ids "b", "a" and ""
            // give ["a","b"], whose JSON text is hashed, the same as for members "a" and "b". The
            // result is both stored in id and returned.
            Collections.sort(listTempIds);
            id = HashUtils.hash(GsonHelper.getGson().toJson(listTempIds).toString());
            return id;
        }
    }

    public String getName() {
        // Each type delegates to its lazily parsed view, and a targetType outside 1 to 6 yields
        // null.
        if (targetType == TARGET_TYPE_GROUP) {
            return getGroup().getName();
        } else if (targetType == TARGET_TYPE_DEPT) {
            return getContactsDepartmentInfo().getName();
        } else if (targetType == TARGET_TYPE_PERSON) {
            return getContactPersonInfo().getName();
        } else if (targetType == TARGET_TYPE_COURSE) {
            return getClazz().name;
        } else if (targetType == TARGET_TYPE_CHAT_GROUP) {
            return getAttChatGroup().getGroupName();
        } else if (targetType == TARGET_TYPE_NOTICE_RECEIVER_GROUP) {
            if (listReceverGroup == null || listReceverGroup.isEmpty()) {
                return null;
            } else {
                StringBuilder builder = new StringBuilder();
                // Uses each member's own getName, so nested receiver groups recurse. Names are
                // joined with "、" and the final separator is removed, as in "A、B", and a member
                // whose name is null appears as "null".
                for (NotifyHistory item : listReceverGroup) {
                    builder.append(item.getName());
                    builder.append("、");
                }
                if (builder.length()>0){
                    builder.deleteCharAt(builder.length()-1);
                }
                return builder.toString();

            }
        }
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads. A null cached view is written as null
        // and restored as null, so unparsed views are parsed again from json after unparceling.
        dest.writeString(this.userId);
        dest.writeString(this.id);
        dest.writeInt(this.targetType);
        dest.writeString(this.json);
        dest.writeLong(this.updateTime);
        dest.writeParcelable(this.group, flags);
        dest.writeParcelable(this.contactsDepartmentInfo, flags);
        dest.writeParcelable(this.clazz, flags);
        dest.writeParcelable(this.contactPersonInfo, flags);
        dest.writeParcelable(this.attChatGroup, flags);
        dest.writeTypedList(this.listReceverGroup);
    }

    protected NotifyHistory(Parcel in) {
        this.userId = in.readString();
        this.id = in.readString();
        this.targetType = in.readInt();
        this.json = in.readString();
        this.updateTime = in.readLong();
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.contactsDepartmentInfo = in.readParcelable(ContactsDepartmentInfo.class.getClassLoader());
        this.clazz = in.readParcelable(Clazz.class.getClassLoader());
        this.contactPersonInfo = in.readParcelable(ContactPersonInfo.class.getClassLoader());
        this.attChatGroup = in.readParcelable(AttChatGroup.class.getClassLoader());
        // The nested list is rebuilt through CREATOR, with each member built by this same
        // constructor.
        this.listReceverGroup = in.createTypedArrayList(NotifyHistory.CREATOR);
    }

    public static final Creator<NotifyHistory> CREATOR = new Creator<NotifyHistory>() {
        @Override
        public NotifyHistory createFromParcel(Parcel source) {
            return new NotifyHistory(source);
        }

        @Override
        public NotifyHistory[] newArray(int size) {
            return new NotifyHistory[size];
        }
    };
}
