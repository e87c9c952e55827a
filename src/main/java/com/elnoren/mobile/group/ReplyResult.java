/*
 * Serializable holder for the outcome of a reply: its content, the TopicReplyItem, the reply id,
 * the floor label as text, an image list, update text and a list of AtToInfo entries. Each value
 * is reached through a plain getter and setter with no checks.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.group.bean.TopicReplyItem;

import java.io.Serializable;
import java.util.List;

public class ReplyResult implements Serializable {

    private String content;
    private TopicReplyItem reply;
    private int replyId;
    private String floor;
    private List<TopicImage> img_data;
    private String updateText;

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }

    /**
     * Declared after its accessors but serialized like the other fields; under Java serialization
     * every object placed in these lists must itself be Serializable, or writing the result fails.
     */
    private List<AtToInfo> atTo;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public TopicReplyItem getReply() {
        return reply;
    }

    public void setReply(TopicReplyItem reply) {
        this.reply = reply;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }
}
