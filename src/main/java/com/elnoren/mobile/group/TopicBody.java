/*
 * Holds the body of a topic as a mutable bean: text, images, praising users, repost source
 * details, share data, user rights, score and mentioned users. writeToParcel and the Parcel
 * constructor move it in one fixed order. Topic nests it with writeParcelable, so these values sit
 * inside Topic's stream. Lists are written with writeList and no null replacement. When reading,
 * three lists are freshly allocated, while atTo takes whatever readArrayList returns.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.bean.ScoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * [讨论话题内容主体]实体
 */
public class TopicBody implements Parcelable {
    private String title;
    private String text_content;
    /**
     * Read back into a freshly allocated list, so it is never null after unparceling.
     */
    private List<TopicImage> img_data;
    private List<PraiseUser> praise_users;
    private String updateText;
    private int choice;
    private long create_time;
    private int createrId;
    private String createrName;//创建者姓名
    private int id;
    private int isPraise;
    private String photo;
    private int praise_count;
    private int reply_count;
    private int role;
    private int top;//是否置顶
    private String createrFacility;//创建人头像右下角的图标
    //转载
    private int isRepost;//1--转载，0--非转载
    /**
     * This field and the next two hold repost source details as strings, parcelled right after
     * isRepost.
     */
    private String source_circleName;
    private String source_createrName;
    /**
     * Kept as a String, unlike the int createrId, and parcelled with writeString.
     */
    private String source_createrId;
    //分享
    private int type;//普通分享、分享文章、文件、视频
    private List<Attachment> attachment;
    private int readPersonCount;//阅读人数
    private String shareUrl;
    //用户权限判断
    private UserAuth userAuth;
    //悬赏分数
    private ScoreItem score;
    //@某人
    private List<AtToInfo> atTo;

    /**
     * All fields remain null or 0 until set.
     */
    public TopicBody() {
        super();
    }


    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }

    public ScoreItem getScore() {
        return score;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText_content() {
        return text_content;
    }

    public void setText_content(String text_content) {
        this.text_content = text_content;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public String getSource_circleName() {
        return source_circleName;
    }

    public void setSource_circleName(String source_circleName) {
        this.source_circleName = source_circleName;
    }

    public String getSource_createrName() {
        return source_createrName;
    }

    public void setSource_createrName(String source_createrName) {
        this.source_createrName = source_createrName;
    }

    public String getSource_createrId() {
        return source_createrId;
    }

    public void setSource_createrId(String source_createrId) {
        this.source_createrId = source_createrId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding a field means inserting a matching
     * read and write at the same position on both sides. Example: writing role before reply_count
     * on one side only would load reply_count's value into role and role's into reply_count.
     */
    public TopicBody(Parcel in) {
        title = in.readString();
        text_content = in.readString();
        // readList only appends, so the target is created first. img_data, praise_users and
        // attachment are never null after this constructor.
        img_data = new ArrayList<>();
        in.readList(img_data, TopicImage.class.getClassLoader());
        praise_users = new ArrayList<>();
        in.readList(praise_users, PraiseUser.class.getClassLoader());
        updateText = in.readString();
        choice = in.readInt();
        create_time = in.readLong();
        createrId = in.readInt();
        createrName = in.readString();
        id = in.readInt();
        isPraise = in.readInt();
        photo = in.readString();
        praise_count = in.readInt();
        reply_count = in.readInt();
        role = in.readInt();
        top = in.readInt();
        createrFacility = in.readString();
        isRepost = in.readInt();
        source_circleName = in.readString();
        source_createrName = in.readString();
        source_createrId = in.readString();
        type = in.readInt();
        attachment = new ArrayList<>();
        in.readList(attachment,Attachment.class.getClassLoader());
        readPersonCount = in.readInt();
        shareUrl = in.readString();
        // userAuth and score are nested Parcelables, resolved by their stored class name through
        // the given class loader. Null comes back as null.
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        score = in.readParcelable(ScoreItem.class.getClassLoader());
        // readArrayList builds its own list from the stored length instead of filling a
        // preallocated one. Whether atTo is null afterwards depends on what the writer passed.
        atTo = in.readArrayList(AtToInfo.class.getClassLoader());
    }

    /**
     * 0 declares that no flattened contents carry file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text_content);
        dest.writeList(img_data);
        dest.writeList(praise_users);
        dest.writeString(updateText);
        dest.writeInt(choice);
        dest.writeLong(create_time);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeInt(id);
        dest.writeInt(isPraise);
        dest.writeString(photo);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeInt(role);
        dest.writeInt(top);
        dest.writeString(createrFacility);
        dest.writeInt(isRepost);
        dest.writeString(source_circleName);
        dest.writeString(source_createrName);
        dest.writeString(source_createrId);
        dest.writeInt(type);
        dest.writeList(attachment);
        dest.writeInt(readPersonCount);
        dest.writeString(shareUrl);
        // writeParcelable records the class name before the object's own values, which lets the
        // reader find the matching CREATOR. A null field is allowed.
        dest.writeParcelable(userAuth,flags);
        dest.writeParcelable(score,flags);
        // Last value written; the readArrayList call must stay last on the reading side to match.
        dest.writeList(atTo);
    }

    /**
     * Used when Topic reads its nested body and whenever a TopicBody is unparceled directly.
     * newArray returns null slots.
     */
    public static final Creator<TopicBody> CREATOR = new Creator<TopicBody>() {
        @Override
        public TopicBody createFromParcel(Parcel in) {
            return new TopicBody(in);
        }

        @Override
        public TopicBody[] newArray(int size) {
            return new TopicBody[size];
        }
    };
}
