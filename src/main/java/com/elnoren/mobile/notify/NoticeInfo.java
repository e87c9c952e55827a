/*
 * Holds one notice as parsed from server JSON and passed between Android components as a
 * Parcelable. Most members are plain accessors, while a few derive display text. createTitle picks
 * a short heading, getNames and getToNameStr join receiver names with "、", and getList_attachment
 * lazily turns the raw attachment string into a cached list. Parcel writing and reading must list
 * the fields in the same order. Equality and hashing depend on id alone, so two instances with the
 * same id match in sets and maps even when their other fields differ.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.gartetor.common.GsonHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NoticeInfo implements Parcelable {
    private int id;
    private String logo;//发表者头像URL
    private String title;
    private String content;
    private List<TopicImage> imgs; //图片数组
    private int send_sign;//当前用户是否发送该条消息
    private int createrId; //发布者Id
    private int createrPuid;
    private int count_all;
    private int count_read;//已读接收者数量
    private long insertTime; //该条消息插入时间
    private String createrName; //发表者名字
    private List<String> toNames;//接收者名字列表
    private int isread; //当前用户是否已读
    private int isPraise; //当前用户是否已点赞
    private int praise_count; //赞人数
    private int reply_count; //回复数量
    private List<PraiseUser> praise_users;//点赞用户
    private boolean praiseing = false;
    private String toclazzs;
    /**
     * Read only by getToNameStr, which expects each element to be a JSON object with a "name"
     * member.
     */
    private JsonArray receiverArray;
    private ArrayList<Attachment> list_attachment;
    /**
     * Raw JSON for the attachments; getList_attachment parses it into list_attachment on its first
     * call.
     */
    private String attachment;
    private String tag;
    private int sourceType;
    private String shareUrl;
    private int status;
    private int top;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<TopicImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<TopicImage> imgs) {
        this.imgs = imgs;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getCount_all() {
        return count_all;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getSend_sign() {
        return send_sign;
    }

    public void setSend_sign(int send_sign) {
        this.send_sign = send_sign;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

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

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isPraiseing() {
        return praiseing;
    }

    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public JsonArray getReceiverArray() {
        return receiverArray;
    }

    public void setReceiverArray(JsonArray receiverArray) {
        this.receiverArray = receiverArray;
    }

    public ArrayList<Attachment> getList_attachment() {
        // Parses only when no list is cached and the raw string is non-empty. Once list_attachment
        // is non-null it is returned as is, so a later setAttachment has no effect on it unless
        // setList_attachment(null) is called first.
        if (list_attachment == null && !TextUtils.isEmpty(attachment)) {
            //解析json
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            try {
                // A JsonSyntaxException here leaves list_attachment null and falls through to the
                // single-object attempt below. For example, an attachment that is one object such
                // as {...} rather than an array takes this path.
                list_attachment = GsonHelper.getGson().fromJson(attachment, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (list_attachment == null) {
                // The fallback wraps one Attachment in a list, so after this block the list is
                // never null when attachment is non-empty. If the single parse fails the cached
                // list is empty. If Gson returns null, as for the text "null", the list holds one
                // null element.
                list_attachment = new ArrayList<>();
                try {
                    Attachment att = GsonHelper.getGson().fromJson(attachment, Attachment.class);
                    list_attachment.add(att);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return list_attachment;
    }

    public void setList_attachment(ArrayList<Attachment> list_attachment) {
        this.list_attachment = list_attachment;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public List<String> getToNames() {
        return toNames;
    }

    public String getNames(){
        // Each name is followed by "、", and the last separator is dropped below. ["A","B"] gives
        // "A、B", and a null or empty list gives "".
        StringBuilder nameBuilder = new StringBuilder();
        if(toNames != null&& !toNames.isEmpty()){
            for(String item:toNames){
                nameBuilder.append(item);
                nameBuilder.append("、");
            }
        }
        if(nameBuilder.length() > 0){
            // The separator is a single char, so deleting one char removes exactly the trailing
            // "、".
            nameBuilder.deleteCharAt(nameBuilder.length()-1);
        }
        return nameBuilder.toString();
    }
    public String getToNameStr(){
        StringBuilder nameBuilder = new StringBuilder();
        // Joins names the same way as getNames, but takes them from receiverArray. Entries whose
        // "name" is missing or JSON null are skipped, and an element that is not a JSON object
        // makes the cast throw ClassCastException.
        if(receiverArray != null && receiverArray.size() > 0){
            for(int i=0;i<receiverArray.size();i++) {
                JsonObject object = (JsonObject)receiverArray.get(i);
                JsonElement name = object.get("name");
                if (object != null && name != null && !name.isJsonNull()) {
                    nameBuilder.append(name.getAsString());
                    nameBuilder.append("、");
                }
            }
        }
        if(nameBuilder.length() > 0){
            nameBuilder.deleteCharAt(nameBuilder.length()-1);
        }
        return nameBuilder.toString();
    }
    public void setToNames(List<String> toNames) {
        this.toNames = toNames;
    }

    public String createTitle(){
        // Fallback order is title, then content, then a picture marker when images exist, then a
        // fixed default; empty strings count as missing.
        if(!TextUtils.isEmpty(title)){
            return title;
        }
        if(!TextUtils.isEmpty(content)){
            // Content over 50 chars is cut to its first 45 plus "...", so a 60-char content yields
            // 48 chars, while content of exactly 50 chars is returned whole.
            if(content.length() > 50){
                return content.substring(0,45)+"...";
            }else{
                return content;
            }
        }
        if(imgs != null && !imgs.isEmpty()){
            return "【图】";
        }
        return "通知";
    }

    /**
     * Android requires this public static field for Parcelable; it rebuilds instances through the
     * Parcel constructor.
     */
    public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel source) {
            return new NoticeInfo(source);
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }

    };

    public NoticeInfo(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * one place without the other shifts every later read.
     */
    protected NoticeInfo(Parcel source) {
        id = source.readInt();
        logo = source.readString();
        title = source.readString();
        content = source.readString();
        // A list written as null by writeTypedList comes back as null, not as an empty list.
        imgs = source.createTypedArrayList(TopicImage.CREATOR);
        send_sign = source.readInt();
        createrId = source.readInt();
        createrPuid = source.readInt();
        count_all = source.readInt();
        count_read = source.readInt();
        insertTime = source.readLong();
        createrName = source.readString();
        toNames = source.createStringArrayList();
        isread = source.readInt();
        isPraise = source.readInt();
        praise_count = source.readInt();
        reply_count = source.readInt();
        praise_users = source.createTypedArrayList(PraiseUser.CREATOR);
        // praiseing travels as one byte, where any nonzero value means true.
        praiseing = source.readByte()!=0;
        list_attachment = source.createTypedArrayList(Attachment.CREATOR);
        attachment = source.readString();
        tag = source.readString();
        sourceType = source.readInt();
        shareUrl = source.readString();
        status=source.readInt();
        top = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // receiverArray and toclazzs are not written here, so they are null on an unparceled copy.
        dest.writeInt(id);
        dest.writeString(logo);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeTypedList(imgs);
        dest.writeInt(send_sign);
        dest.writeInt(createrId);
        dest.writeInt(createrPuid);
        dest.writeInt(count_all);
        dest.writeInt(count_read);
        dest.writeLong(insertTime);
        dest.writeString(createrName);
        dest.writeStringList(toNames);
        dest.writeInt(isread);
        dest.writeInt(isPraise);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeTypedList(praise_users);
        dest.writeByte((byte) (praiseing ? 1 : 0));
        dest.writeTypedList(list_attachment);
        dest.writeString(attachment);
        dest.writeString(tag);
        dest.writeInt(sourceType);
        dest.writeString(shareUrl);
        dest.writeInt(status);
        dest.writeInt(top);
    }

    @Override
    public boolean equals(Object o) {
        // Only id is compared, which matches hashCode below returning id directly.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NoticeInfo that = (NoticeInfo) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
