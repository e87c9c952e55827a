/*
 * Holds one discussion topic as a mutable bean and moves it between Android components through the
 * Parcelable contract. writeToParcel writes every field in one fixed sequence, and the Parcel
 * constructor reads them back in that same sequence. Nested objects such as the group, body, last
 * reply, user rights, circle and score are written as their own Parcelables inside this stream.
 * Topic4Newest extends the class by appending its own fields after this block. isActiveTopic
 * derives a flag from the first attachment only.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.bean.ScoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * [讨论话题]实体
 */
public class Topic implements Parcelable {
    private Group group;            //所属群组
    private TopicBody topicBody;    //内容主体
    private int choice;
    private String content;
    /**
     * May be null until set. writeToParcel replaces null with an empty list, and the Parcel
     * constructor always allocates one, so a copy rebuilt from a Parcel never has this field null.
     */
    private List<TopicImage> content_imgs;
    private Circle circle;
    private int createrId;
    private String createrName;
    private long create_time;
    private int id;
    private int isPraise;
    private LastReply lastReply;
    private String photo;
    private int praise_count;
    private int reply_count;
    private String title;
    private long update_time;
    private UserAuth userAuth;
    private int top;//是否置顶
    private String createrFacility;//创建人头像右下角的图标
    private int isRepost;//1、已分享；0、未分享
    private int type;//分享类型：2、文章；3、视频；4、文件；1、普通分享
    /**
     * Only the first element is inspected by isActiveTopic. When parcelling, null is replaced with
     * an empty list in the same way as content_imgs.
     */
    private List<Attachment> attachment;
    private int readPersonCount;//阅读人数
    private String shareUrl;
    private int alreadlyRead;//当前查阅是否已经阅读,判断查阅的红5标志
    
    private String create_puid;//用户的puid
    private int remind;//每条话题新增一个是否提醒标志， 1代表可以提醒，0 代表不可以
    private ScoreItem score; //悬赏分数

    /**
     * Last value in Topic's parcel block; Topic4Newest's own values follow it directly in the same
     * Parcel.
     */
    private int folderId;  //云盘文件夹id
    
    public Topic() {
	super();
    }
    
    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public ScoreItem getScore() {
        return score;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public String getCreate_puid() {
        return create_puid;
    }

    public void setCreate_puid(String create_puid) {
        this.create_puid = create_puid;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public void setContent_imgs(List<TopicImage> content_imgs) {
        this.content_imgs = content_imgs;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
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

    public int getAlreadlyRead() {
        return alreadlyRead;
    }

    public void setAlreadlyRead(int alreadlyRead) {
        this.alreadlyRead = alreadlyRead;
    }

    /**
     * Returns true only when the list is non-null and non-empty, its first element is non-null,
     * and that element's attachment type equals 30; later attachments are ignored. Example: types
     * [30, 5] give true, [5, 30] give false, and a null or empty list gives false.
     */
    public boolean isActiveTopic() {
        boolean isActiveTopic = false;
        if(attachment != null && !attachment.isEmpty()){
            // This local shadows the field, so from here on attachment means the first element,
            // not the list.
            Attachment attachment = this.attachment.get(0);
            if(attachment != null){
                isActiveTopic = attachment.getAttachmentType() == 30;
            }
        }
        return isActiveTopic;
    }

    /**
     * Rebuilds a topic from a Parcel filled by writeToParcel. The Parcel carries no field names,
     * so each read must match the position and type of its write; one mismatch shifts every later
     * value. Topic4Newest calls this first and then reads its own trailing fields.
     */
    public Topic(Parcel source) {
        // Each readParcelable passes the class loader of the expected type so the stored class
        // name can be resolved. A null written by writeParcelable comes back as null.
        group = source.readParcelable(Group.class.getClassLoader());
        topicBody =  source.readParcelable(TopicBody.class.getClassLoader());
        choice = source.readInt();
        content = source.readString();
        // readList only appends into an existing list, so a new list is created first and the
        // field is never null afterwards.
        content_imgs = new ArrayList<>();
        source.readList(content_imgs, TopicImage.class.getClassLoader());
        createrId = source.readInt();
        createrName = source.readString();
        create_time = source.readLong();
        id = source.readInt();
        isPraise = source.readInt();
        lastReply = source.readParcelable(LastReply.class.getClassLoader());
        photo = source.readString();
        praise_count = source.readInt();
        reply_count = source.readInt();
        title = source.readString();
        update_time = source.readLong();
        userAuth = source.readParcelable(UserAuth.class.getClassLoader());
        circle = source.readParcelable(Circle.class.getClassLoader());
        top = source.readInt();
        createrFacility = source.readString();
        isRepost = source.readInt();
        type = source.readInt();
        attachment = new ArrayList<>();
        source.readList(attachment, Attachment.class.getClassLoader());
        readPersonCount = source.readInt();
        shareUrl = source.readString();
        alreadlyRead = source.readInt();
        create_puid = source.readString();
        remind = source.readInt();
        score = source.readParcelable(ScoreItem.class.getClassLoader());
        folderId = source.readInt();
    }

    /**
     * 0 declares that no flattened contents carry file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in exactly the order the Parcel constructor reads them. Reordering, or adding
     * a write without the matching read at the same spot, corrupts every value after it.
     * Topic4Newest calls this before writing its own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        dest.writeParcelable(topicBody, flags);
        dest.writeInt(choice);
        dest.writeString(content);
        // A null list is replaced in this object's own field, not just in the Parcel, so a caller
        // that saw null before parcelling sees an empty list afterwards.
        if(content_imgs == null) {
            content_imgs = new ArrayList<>();
        }
        dest.writeList(content_imgs);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeLong(create_time);
        dest.writeInt(id);
        dest.writeInt(isPraise);
        dest.writeParcelable(lastReply, flags);
        dest.writeString(photo);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeString(title);
        dest.writeLong(update_time);
        dest.writeParcelable(userAuth, flags);
        dest.writeParcelable(circle, flags);
        dest.writeInt(top);
        dest.writeString(createrFacility);
        dest.writeInt(isRepost);
        dest.writeInt(type);
        // Same replacement for attachment. The new empty list still makes isActiveTopic return
        // false.
        if(attachment == null)
            attachment = new ArrayList<>();
        dest.writeList(attachment);
        dest.writeInt(readPersonCount);
        dest.writeString(shareUrl);
        dest.writeInt(alreadlyRead);
        dest.writeString(create_puid);
        dest.writeInt(remind);
        dest.writeParcelable(score, flags);
        // Topic4Newest's values start right after this one in the same Parcel.
        dest.writeInt(folderId);
    }

    /**
     * The framework reads this static field to rebuild topics. newArray only allocates an array
     * whose slots are null.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
