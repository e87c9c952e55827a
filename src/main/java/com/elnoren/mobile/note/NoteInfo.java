/*
 * Extends Note with the data shown around a note: praise and reply counts, creator details,
 * notebook name, update text, praising users, read and share counts, the last reply, a URL, user
 * auth, an opened state and an image count. convertFromNote builds one from a plain Note, and
 * Parcel support writes these fields after the parent's. The Parcel constructor and writeToParcel
 * must list the fields in the same order, since a Parcel is read back by position.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;

import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;

import java.util.List;

public class NoteInfo extends Note {

    /**
     * Kept as an int rather than a boolean; whatever value is set passes through unchanged,
     * including over a Parcel.
     */
    private int isPraise;
    private int praise_count;
    private int reply_count;
    private String createrId;
    private String createrPuid;
    private String createrName;
    private String createrPic;
    private String schoolname;
    private String photo;
    private String notebookName;
    private String updateText;
    private String updateTimeStr;
    private List<PraiseUser> praise_users;
    /**
     * Starts false in both constructors; the Parcel constructor then overwrites it with the
     * parceled value.
     */
    private boolean praiseing;

    /**
     * Declared as FriendFlowerData; the Parcel constructor passes UserFlowerData's class loader
     * when reading it back.
     */
    private FriendFlowerData flowerData;
    //查看人次
    private int readCount;
    //查看人数
    private int readPersonCount;

    private LastReply lastReply;
    //分享次数
    private int shareCount;
    private String url;

    private UserAuth userAuth;

    //公共笔记是否打开
    private int openedState;
    private int imgs_size;

    public NoteInfo() {
        praiseing = false;
    }

    /**
     * Reads in the order writeToParcel writes. Reading any field out of turn would shift every
     * later field and corrupt them.
     */
    protected NoteInfo(Parcel in) {
        super(in);
        praiseing = false;
        this.isPraise = in.readInt();
        this.praise_count = in.readInt();
        this.reply_count = in.readInt();
        this.createrId = in.readString();
        this.createrPuid = in.readString();
        this.createrName = in.readString();
        this.createrPic = in.readString();
        this.schoolname = in.readString();
        this.photo = in.readString();
        this.notebookName = in.readString();
        this.updateText = in.readString();
        this.updateTimeStr = in.readString();
        // createTypedArrayList rebuilds each element through PraiseUser.CREATOR, and a list
        // written as null comes back null.
        this.praise_users = in.createTypedArrayList(PraiseUser.CREATOR);
        this.praiseing = in.readByte() != 0;
        // readParcelable reads the class name stored by writeParcelable and resolves it with the
        // given class loader; a null written value reads back as null.
        this.flowerData = in.readParcelable(UserFlowerData.class.getClassLoader());
        this.readCount = in.readInt();
        this.readPersonCount = in.readInt();
        this.lastReply = in.readParcelable(LastReply.class.getClassLoader());
        this.shareCount = in.readInt();
        this.url = in.readString();
        this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        this.openedState = in.readInt();
        this.imgs_size = in.readInt();
    }

    /**
     * Copies each Note field listed below onto a new NoteInfo, while every field declared in this
     * class keeps its default. Example: converting a note gives getPraise_count() 0, getUrl() null
     * and isPraiseing() false. A null note throws NullPointerException at the first getter.
     */
    public static NoteInfo convertFromNote(Note note) {
        NoteInfo noteInfo = new NoteInfo();
        noteInfo.setCid(note.getCid());
        noteInfo.setNotebookCid(note.getNotebookCid());
        noteInfo.setTitle(note.getTitle());
        noteInfo.setContent(note.getContent());
        noteInfo.setCreateTime(note.getCreateTime());
        noteInfo.setUpdateTime(note.getUpdateTime());
        noteInfo.setImgsStr(note.getImgsStr());
        noteInfo.setVersion(note.getVersion());
        noteInfo.setEditStatus(note.getEditStatus());
        noteInfo.setTop(note.getTop());
        noteInfo.setType(note.getType());
        noteInfo.setImgs(note.getImgs());
        noteInfo.setAttachment(note.getAttachment());
        noteInfo.setSort(note.getSort());
        noteInfo.setAttachments(note.getAttachments());
        return noteInfo;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    /**
     * The getters and setters below store and return fields as given, with no checks or
     * conversions.
     */
    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getCreaterPic() {
        return createrPic;
    }

    public void setCreaterPic(String createrPic) {
        this.createrPic = createrPic;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public void setUpdateTimeStr(String updateTimeStr) {
        this.updateTimeStr = updateTimeStr;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public boolean isPraiseing() {
        return praiseing;
    }

    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public FriendFlowerData getFlowerData() {
        return flowerData;
    }

    public void setFlowerData(FriendFlowerData flowerData) {
        this.flowerData = flowerData;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }


    public LastReply getLastReply() {
        return lastReply;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }


    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    /**
     * Set only through the setter or a Parcel; convertFromNote leaves it at 0.
     */
    public int getImgs_size() {
        return imgs_size;
    }

    public void setImgs_size(int imgs_size) {
        this.imgs_size = imgs_size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data goes first, matching super(in) at the top of the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.isPraise);
        dest.writeInt(this.praise_count);
        dest.writeInt(this.reply_count);
        dest.writeString(this.createrId);
        dest.writeString(this.createrPuid);
        dest.writeString(this.createrName);
        dest.writeString(this.createrPic);
        dest.writeString(this.schoolname);
        dest.writeString(this.photo);
        dest.writeString(this.notebookName);
        dest.writeString(this.updateText);
        dest.writeString(this.updateTimeStr);
        // writeTypedList writes a -1 length for a null list, which the reader turns back into
        // null.
        dest.writeTypedList(this.praise_users);
        dest.writeByte(this.praiseing ? (byte) 1 : (byte) 0);
        // Nested objects are written with their runtime class name, so the reader rebuilds each
        // one as whatever class was written, not only as the declared type.
        dest.writeParcelable(this.flowerData, flags);
        dest.writeInt(this.readCount);
        dest.writeInt(this.readPersonCount);
        dest.writeParcelable(this.lastReply, flags);
        dest.writeInt(this.shareCount);
        dest.writeString(this.url);
        dest.writeParcelable(this.userAuth, flags);
        dest.writeInt(this.openedState);
        dest.writeInt(this.imgs_size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a NoteInfo from a Parcel, for example when one is passed in an Intent
     * or Bundle.
     */
    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel source) {
            return new NoteInfo(source);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };
}
