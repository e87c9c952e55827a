package com.elnoren.mobile.feedback;

import java.io.Serializable;

/**
 * A feedback report, such as the one built when book downloads keep failing: the text (content),
 * the technical details (info), who sends it (owner, schoolId), when (time), and its kind and
 * state flags (sign, mediaType, messageType, state).
 */
public class FeedbackMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private String info;
    private int sign;
    private int mediaType;
    private int messageType;
    private int state;
    private long time;
    private String owner;
    private String schoolId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}
