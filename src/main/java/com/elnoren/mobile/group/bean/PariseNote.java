/*
 * Extends Note with the counters, creator details, praise users, flower data, read counts, last
 * reply and images for a note entry, and makes them Parcelable. Only the fields declared in this
 * class cross the parcel. writeToParcel makes no super call, and the Parcel constructor fills
 * these fields after Note's no-argument constructor runs implicitly. Both methods follow the same
 * 24-value order, so a new field must go in at the same position in both. Outside this package and
 * its subclasses, instances come only from CREATOR, because the only declared constructor is the
 * protected Parcel one.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.resource.flower.FriendFlowerData;

import java.util.List;

public class PariseNote extends Note implements Parcelable {

    /**
     * Must mirror writeToParcel value for value. Note's own fields are left as its no-argument
     * constructor set them.
     */
    protected PariseNote(Parcel in) {
        this.isPraise = in.readInt();
        this.praise_count = in.readInt();
        this.reply_count = in.readInt();
        this.creatorId = in.readString();
        this.creatorPuid = in.readString();
        this.creatorName = in.readString();
        this.creatorPic = in.readString();
        this.schoolname = in.readString();
        this.photo = in.readString();
        this.notebookName = in.readString();
        this.updateText = in.readString();
        this.updateTimeStr = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, and a new
        // ArrayList otherwise. So a null praise_users stays null, and an empty one comes back
        // empty rather than null.
        this.praise_users = in.createTypedArrayList(PraiseUser.CREATOR);
        // Any non-zero byte reads as true. writeToParcel only ever writes 1 or 0.
        this.praiseing = in.readByte() != 0;
        // flowerData may be null, because readParcelable returns null for the marker that
        // writeParcelable writes in that case.
        this.flowerData = in.readParcelable(FriendFlowerData.class.getClassLoader());
        this.readCount = in.readInt();
        this.readPersonCount = in.readInt();
        this.lastReply = in.readParcelable(LastReply.class.getClassLoader());
        this.shareCount = in.readInt();
        this.url = in.readString();
        this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        this.openedState = in.readInt();
        this.imgs_size = in.readInt();
        this.imgData = in.createTypedArrayList(TopicImage.CREATOR);
    }

    /**
     * Android uses this to rebuild PariseNote, including inside typed lists and arrays. It is the
     * usual way to get an instance, since there is no public constructor.
     */
    public static final Creator<PariseNote> CREATOR = new Creator<PariseNote>() {
        @Override
        public PariseNote createFromParcel(Parcel source) {
            return new PariseNote(source);
        }

        @Override
        public PariseNote[] newArray(int size) {
            return new PariseNote[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only this class's fields, in exactly the order the Parcel constructor reads them. For
     * example, writing readPersonCount before readCount here while the reader stays unchanged
     * would hand each count the other's value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isPraise);
        dest.writeInt(this.praise_count);
        dest.writeInt(this.reply_count);
        dest.writeString(this.creatorId);
        dest.writeString(this.creatorPuid);
        dest.writeString(this.creatorName);
        dest.writeString(this.creatorPic);
        dest.writeString(this.schoolname);
        dest.writeString(this.photo);
        dest.writeString(this.notebookName);
        dest.writeString(this.updateText);
        dest.writeString(this.updateTimeStr);
        dest.writeTypedList(this.praise_users);
        dest.writeByte((byte) (this.praiseing ? 1 : 0));
        dest.writeParcelable(this.flowerData, flags);
        dest.writeInt(this.readCount);
        dest.writeInt(this.readPersonCount);
        dest.writeParcelable(this.lastReply, flags);
        dest.writeInt(this.shareCount);
        dest.writeString(this.url);
        dest.writeParcelable(this.userAuth, flags);
        dest.writeInt(this.openedState);
        dest.writeInt(this.imgs_size);
        // imgData is written after imgs_size. Nothing here keeps imgs_size equal to
        // imgData.size(), and both travel exactly as they were set.
        dest.writeTypedList(this.imgData);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 属性和方法
    ///////////////////////////////////////////////////////////////////////////
    private int isPraise;
    private int praise_count;                     //点赞总数
    private int reply_count;                      //该笔记的回复数
    private String creatorId;                     //创建者uid
    private String creatorPuid;                   //创建者puid
    private String creatorName;                   //创建者姓名
    private String creatorPic;                    //创建者头像
    private String schoolname;                    //创建者学校
    private String photo;
    private String notebookName;                  //笔记本名称
    private String updateText;                    //更新内容
    private String updateTimeStr;                 //更新的时间
    private List<PraiseUser> praise_users;        //点赞用户集合
    /**
     * Starts false for every new instance. The Parcel constructor then overwrites it with the
     * stored byte.
     */
    private boolean praiseing = false;
    private FriendFlowerData flowerData;          //送花数据

    private int readCount;//点阅数
    private int readPersonCount;//观看人数

    /**
     * lastReply and userAuth are nested Parcelables and may be null. Each is written with its
     * class name and read through its own class loader.
     */
    private LastReply lastReply;
    private int shareCount; //分享数
    private String url;

    private UserAuth userAuth;
    /**
     * openedState is an int passed through unchanged. This class attaches no meaning to its
     * values.
     */
    private int openedState;
    private int imgs_size;										//图片的总张数
    private List<TopicImage> imgData;							//图片集合


    /**
     * Returns the stored list reference itself, so changes made through it show up in this object
     * and in the next parcel write.
     */
    public List<TopicImage> getImgData() {
        return imgData;
    }

    public void setImgData(List<TopicImage> imgData) {
        this.imgData = imgData;
    }

    /**
     * isPraise is an int kept apart from the boolean praiseing. Both are parcelled, and neither is
     * derived from the other here.
     */
    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    /**
     * praise_count is not derived from praise_users, so the two can disagree. They are stored and
     * parcelled separately.
     */
    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praiseCount) {
        praise_count = praiseCount;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int replyCount) {
        reply_count = replyCount;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorPic() {
        return creatorPic;
    }

    public void setCreatorPic(String creatorPic) {
        this.creatorPic = creatorPic;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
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

    public void setPraise_users(List<PraiseUser> praiseUsers) {
        praise_users = praiseUsers;
    }

    public boolean isPraiseing() {
        return praiseing;
    }

    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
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

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getImgs_size() {
        return imgs_size;
    }

    public void setImgs_size(int imgs_size) {
        this.imgs_size = imgs_size;
    }

}
