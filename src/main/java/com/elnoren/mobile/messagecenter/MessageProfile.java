/*
 * Plain bean with a getter and a setter for every field and no logic. MessageCategoryFragment
 * lists title (falling back to typename) and description, bolds any message whose unread is not 0,
 * and saves unread as 0 through MessageCenterDao.updateProfile when the message is opened.
 * category is not restored from storage: the fragment attaches its own category after each load.
 */
package com.elnoren.mobile.messagecenter;

import java.io.Serializable;

/**
 * One message-center message as pushed and stored: who sent it, when, its category and type, and
 * the summary shown in the list. Passed between screens as a Serializable extra.
 */
public class MessageProfile implements Serializable {

    /**
     * Pinned, so that serialized copies do not depend on the identity the JVM computes from the
     * class's members.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String uid;
    private int cataid;
    private String cataname;
    private int typeid;
    private String typename;
    private String title;
    private String sender;
    private String sendername;
    private long sendtime;
    private long endtime;
    private long updatetime;
    private String description;
    private String body;
    private String logoimg;
    private int invaild;
    /**
     * Any nonzero value is treated as unread, both when bolding the list entry and when deciding
     * whether to write the message back. Opening a message sets it to 0.
     */
    private int unread;
    /**
     * Serialized along with the profile, which works because MessageCategory is Serializable. A
     * field type that is not Serializable would make writing the extra throw
     * NotSerializableException.
     */
    private MessageCategory category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getCataid() {
        return cataid;
    }

    public void setCataid(int cataid) {
        this.cataid = cataid;
    }

    public String getCataname() {
        return cataname;
    }

    public void setCataname(String cataname) {
        this.cataname = cataname;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public long getSendtime() {
        return sendtime;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLogoimg() {
        return logoimg;
    }

    public void setLogoimg(String logoimg) {
        this.logoimg = logoimg;
    }

    public int getInvaild() {
        return invaild;
    }

    public void setInvaild(int invaild) {
        this.invaild = invaild;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public MessageCategory getCategory() {
        return category;
    }

    public void setCategory(MessageCategory category) {
        this.category = category;
    }
}
