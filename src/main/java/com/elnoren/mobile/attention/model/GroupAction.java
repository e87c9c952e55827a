/*
 * Plain data holder with only getters and setters and no logic. GroupActionAdapter reads it to
 * fill one row and passes it whole to the group and topic callbacks.
 */
package com.elnoren.mobile.attention.model;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;

/**
 * One entry of the trend feed of followed groups: a user did something (type: 1 posted the topic,
 * 2 replied to it) in a group (circle) on a topic, at insertTime.
 */
public class GroupAction {
    /**
     * Only 2 is shown as a reply; any other value is shown as posting.
     */
    private int type;
    /**
     * The id handed to onUserClick when the avatar or name is tapped.
     */
    private int createrId;
    private String createrName;
    private String photo;
    private String content;
    /**
     * Passed as it is to TimeFormatUtils.formatTime for the row's time label.
     */
    private long insertTime;
    /**
     * May be null; the adapter then shows no group name and ignores group and topic taps.
     */
    private Group circle;
    /**
     * May be null; the adapter then shows an empty title and ignores topic taps.
     */
    private Topic topic;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public Group getCircle() {
        return circle;
    }

    public void setCircle(Group circle) {
        this.circle = circle;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }
}
