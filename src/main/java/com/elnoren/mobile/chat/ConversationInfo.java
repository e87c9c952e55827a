/*
 * Models one row of a conversation list (a chat, group, notice, course or other message kind) and
 * moves it through two encodings: Gson JSON limited to @Expose fields, and an Android Parcel. The
 * two encodings carry different field sets, so a round trip through either drops some state. The
 * two static conversion methods share one lazily filled SparseIntArray that maps conversation
 * types to message species types and back.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.List;

public class ConversationInfo implements Parcelable {

    /**
     * Type codes are not contiguous: 5 has no constant, and 13 and 14 are declared after 24.
     */
    public static final int TYPE_CHAT_SINGLE = 1;//单聊
    public static final int TYPE_CHAT_GOURP = 2;//群聊
    public static final int TYPE_NOTICE = 3;//通知
    public static final int TYPE_HOME_WORK = 4;//作业
    public static final int TYPE_GROUP_VALIDATE = 7;//群验证消息
    public static final int TYPE_HOME_EXAM = 6;//考试
    public static final int TYPE_PERSON = 8;//好友
    public static final int TYPE_AT_ME = 9;//@我的
    public static final int TYPE_MESSAGE_SPECIES = 10;
    public static final int TYPE_CHAT_COURSE = 11;//课堂
    public static final int TYPE_REPLY_ME = 12;//回复我的
    public static final int TYPE_MAIL = 15;//邮件
    public static final int TYPE_PERSON_SERACH = 16;//个人搜索
    public static final int TYPE_SYS_PERSON = 17;//系统单聊
    public static final int TYPE_VALIDATE = 18;//验证消息
    public static final int TYPE_COURSE = 19;//课程
    public static final int TYPE_OPEN_URL = 20;//需要打开一个url
    public static final int TYPE_CONVERSATION_FOLDER = 21;//会话列表聚合文件夹
    public static final int TYPE_REMIND = 22;//提醒
    public static final int TYPE_TASK = 23;//任务
    public static final int TYPE_NEW_ATTENTION = 24;//新关注
    public static final int TYPE_CONTACTS = 13;//联系人
    public static final int TYPE_FRIEND_INFO_RANK = 14;//好友动态
    /**
     * Top values are negative sentinels. A new object starts at TOP_CAN_NOT through the field
     * initializer, and fromJsonStr keeps that default when the JSON has no top key, because Gson
     * builds through the no-arg constructor.
     */
    public static final int TOP_NOT = -1;//不置顶
    public static final int TOP_CAN_NOT = -2;//不可置顶
    public static final int TOP_ALWAYS = -3;//始终置顶
    /**
     * Filled on first use by initMapType and read by both conversion methods.
     */
    private static SparseIntArray mapType;
    public static final Creator<ConversationInfo> CREATOR = new Creator<ConversationInfo>() {
        public ConversationInfo createFromParcel(Parcel in) {
            return new ConversationInfo(in);
        }

        public ConversationInfo[] newArray(int size) {
            return new ConversationInfo[size];
        }
    };
    @Expose
    private String id;

    @Expose
    private String title;
    @Expose
    private String title2;
    /**
     * Neither exposed to Gson nor written to the Parcel, so it exists only on the live object.
     */
    private Spannable content;
    @Expose
    private String pic;
    @Expose
    private long lastMsgTime;
    /**
     * Parceled but not exposed, so a JSON round trip resets it to 0.
     */
    private int unReadCount;
    @Expose
    private int type;
    @Expose
    private int imageResourse = 0;  //当前项的默认图片
    @Expose
    private int top = TOP_CAN_NOT;//初始化为不可置顶
    @Expose
    private List<String> listPic;
    /**
     * tagObj and tagObj2 are neither exposed nor parceled.
     */
    private Parcelable tagObj;
    private Parcelable tagObj2;
    @Expose
    private String tag;
    @Expose
    private boolean isAtMe = false;//有@我的信息
    @Expose
    private boolean isDraft = false;
    /**
     * Parceled but not exposed, so a JSON round trip resets it to false.
     */
    private boolean isNoDisturbing = false;//免打扰
    @Expose
    private ChatCourseInfo chatCourseInfo;
    @Expose
    private boolean isMyGroup;

    public ConversationInfo() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public Spannable getContent() {
        return content;
    }

    public void setContent(Spannable content) {
        this.content = content;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public List<String> getListPic() {
        return listPic;
    }

    public void setListPic(List<String> listPic) {
        this.listPic = listPic;
    }

    public int getImageResourse() {
        return imageResourse;
    }

    public void setImageResourse(int imageResourse) {
        this.imageResourse = imageResourse;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Parcelable getTagObj() {
        return tagObj;
    }

    public void setTagObj(Parcelable tagObj) {
        this.tagObj = tagObj;
    }

    public Parcelable getTagObj2() {
        return tagObj2;
    }

    public void setTagObj2(Parcelable tagObj2) {
        this.tagObj2 = tagObj2;
    }

    public boolean isNoDisturbing() {
        return isNoDisturbing;
    }

    public void setNoDisturbing(boolean noDisturbing) {
        isNoDisturbing = noDisturbing;
    }

    public boolean isAtMe() {
        return isAtMe;
    }

    public void setAtMe(boolean atMe) {
        isAtMe = atMe;
    }

    public ChatCourseInfo getChatCourseInfo() {
        return chatCourseInfo;
    }

    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean draft) {
        isDraft = draft;
    }

    public boolean isMyGroup() {
        return isMyGroup;
    }

    public void setMyGroup(boolean myGroup) {
        isMyGroup = myGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null for null or empty input and for JSON whose type is 0, which includes JSON with
     * no type key, since the int field then keeps its default 0. Malformed JSON makes Gson throw
     * rather than return null.
     */
    public static ConversationInfo fromJsonStr(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ConversationInfo info = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, ConversationInfo.class);
        if(info != null && info.getType() == 0){
            return null;
        }
        return info;
    }

    public String toJsonStr() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.title2);
        dest.writeInt(this.type);
        dest.writeInt(this.unReadCount);
        dest.writeByte(this.isNoDisturbing ? (byte) 1 : (byte) 0);
        dest.writeLong(this.lastMsgTime);
        dest.writeString(this.pic);
        dest.writeStringList(this.listPic);
        dest.writeInt(this.imageResourse);
        dest.writeInt(this.top);
        dest.writeString(this.tag);
        dest.writeByte(this.isMyGroup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDraft ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.chatCourseInfo, flags);
    }

    protected ConversationInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.title2 = in.readString();
        this.type = in.readInt();
        this.unReadCount = in.readInt();
        this.isNoDisturbing = in.readByte() != 0;
        this.lastMsgTime = in.readLong();
        this.pic = in.readString();
        // Pairs with writeStringList, so a null listPic is written and read back as null.
        this.listPic = in.createStringArrayList();
        this.imageResourse = in.readInt();
        this.top = in.readInt();
        this.tag = in.readString();
        this.isMyGroup = in.readByte() != 0;
        this.isDraft = in.readByte() != 0;
        this.chatCourseInfo = in.readParcelable(ChatCourseInfo.class.getClassLoader());
    }

    // maps conversation types to message species types
    private static void initMapType() {
        // The null check builds the table once. The twelve pairs have distinct values, so the
        // reverse lookup finds at most one key per value.
        if (mapType == null) {
            mapType = new SparseIntArray();
            mapType.put(10, 1);
            mapType.put(3, 3);//通知
            mapType.put(7, 4);//群验证消息
            mapType.put(9, 5);//@我的
            mapType.put(12, 6);//回复我的
            mapType.put(15, 7);//邮件
            mapType.put(14, 8);//好友动态
            mapType.put(18, 9);//验证消息
            mapType.put(20, 10);//需要打开一个url
            mapType.put(22, 13);
            mapType.put(23, 14);
            mapType.put(24, 15);


        }
    }

    public static int convertToMessageSpeciesType(int type) {
        initMapType();
        // SparseIntArray.get returns 0 for a type with no entry: TYPE_AT_ME 9 gives 5, but
        // TYPE_CHAT_SINGLE 1 gives 0.
        return mapType.get(type);
    }

    public static int convertFromMessageSpeciesType(int type) {
        initMapType();
        // Linear scan over the values: species 5 finds key 9 (TYPE_AT_ME), while a species with no
        // entry, such as 2, falls through to 0.
        for (int i = 0; i < mapType.size(); i++) {
            if (mapType.valueAt(i) == type) {
                return mapType.keyAt(i);
            }
        }
        return 0;
    }
}
