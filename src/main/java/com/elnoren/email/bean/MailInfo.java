/*
 * A holder for an outgoing mail or draft: the sender, three recipient groups, subject, HTML body,
 * and two attachment lists (files and inline images). Every field starts as null and is filled
 * only by its setter.
 */
package com.elnoren.email.bean;

import java.util.ArrayList;

import javax.mail.internet.InternetAddress;

/**
 * 待发送（或存草稿）的一封邮件
 */
public class MailInfo {
    /**
     * The sender is held as a plain String, while recipients are held as InternetAddress arrays.
     */
    private String fromAddress;
    /** 收件人 **/
    private InternetAddress[] receivers;
    /** 抄送 **/
    private InternetAddress[] cReceivers;
    /** 密送 **/
    private InternetAddress[] mReceivers;
    private String subject;
    /** HTML 正文 **/
    private String content;
    /** 附件 **/
    private ArrayList<Attachment> attachmentInfos;
    /** 正文内嵌图片（cid） **/
    private ArrayList<Attachment> inlineAttachInfo;

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    /**
     * Returns the array given to setReceivers, or null if it was never set; the same holds for the
     * cc and bcc getters.
     */
    public InternetAddress[] getReceivers() {
        return receivers;
    }

    public void setReceivers(InternetAddress[] receivers) {
        this.receivers = receivers;
    }

    public InternetAddress[] getcReceivers() {
        return cReceivers;
    }

    public void setcReceivers(InternetAddress[] cReceivers) {
        this.cReceivers = cReceivers;
    }

    public InternetAddress[] getmReceivers() {
        return mReceivers;
    }

    public void setmReceivers(InternetAddress[] mReceivers) {
        this.mReceivers = mReceivers;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<Attachment> getAttachmentInfos() {
        return attachmentInfos;
    }

    public void setAttachmentInfos(ArrayList<Attachment> attachmentInfos) {
        this.attachmentInfos = attachmentInfos;
    }

    /**
     * Kept apart from getAttachmentInfos so that inline images, referred to by cid from the body,
     * are not mixed with ordinary attachments.
     */
    public ArrayList<Attachment> getInlineAttachInfo() {
        return inlineAttachInfo;
    }

    public void setInlineAttachInfo(ArrayList<Attachment> inlineAttachInfo) {
        this.inlineAttachInfo = inlineAttachInfo;
    }
}
