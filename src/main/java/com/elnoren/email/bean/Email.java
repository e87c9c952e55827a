/*
 * A holder for one mail, filled from a local row or from the server, with getters and setters that
 * store and return values unchanged. Only equals and hashCode hold logic: two objects are the same
 * mail when their Message-IDs match, so a reloaded list can still find the entries picked in batch
 * edit.
 */
package com.elnoren.email.bean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.mail.internet.InternetAddress;

/**
 * 邮件（MailTable 一行，或从服务器解析出的一封邮件）
 */
public class Email {
    /** 本地主键 **/
    private int mailID;
    /** 邮箱账号 uid **/
    private int uid;
    /**
     * The folder this mail is filed in, the same id that FolderBean.folderId holds.
     */
    private int folderId;
    /** Message-ID **/
    private String messageId;
    /** 服务器上的邮件序号 **/
    private int messageNum;
    /** IMAP UID **/
    private String msgUID;
    /**
     * Sender and recipient arrays are stored and returned as given, so changing a returned array
     * changes this bean.
     */
    private InternetAddress from;
    private InternetAddress[] to;
    private InternetAddress[] cc;
    private InternetAddress[] bcc;
    private String subject;
    private Date sentdate;
    /** 正文（HTML 或纯文本） **/
    private String content;
    /** 纯文本正文，用于列表摘要 **/
    private String textContent;
    private boolean html;
    /** 已读 **/
    private boolean seen;
    /** 已回复 **/
    private boolean replysign;
    private boolean star;
    /** 只有信封（未下载正文） **/
    private boolean envelope;
    private boolean hasAttachment;
    /**
     * Attachment objects; the attachments and attachmentsInputStreamsList fields below hold the
     * names and streams as separate lists.
     */
    private ArrayList<Attachment> attachmentList;
    /** 附件文件名 **/
    private List<String> attachments;
    /** 附件内容，与 attachments 同序 **/
    private List<InputStream> attachmentsInputStreamsList;
    /** 正文内嵌图片的 cid **/
    private List<String> cidList;
    /** 附件已下载 **/
    private boolean downLoadAttach;
    /** 批量编辑时的选中状态 **/
    private boolean select;

    public int getMailID() {
        return mailID;
    }

    public void setMailID(int mailID) {
        this.mailID = mailID;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public String getMsgUID() {
        return msgUID;
    }

    public void setMsgUID(String msgUID) {
        this.msgUID = msgUID;
    }

    public InternetAddress getFrom() {
        return from;
    }

    public void setFrom(InternetAddress from) {
        this.from = from;
    }

    public InternetAddress[] getTo() {
        return to;
    }

    public void setTo(InternetAddress[] to) {
        this.to = to;
    }

    public InternetAddress[] getCc() {
        return cc;
    }

    public void setCc(InternetAddress[] cc) {
        this.cc = cc;
    }

    public InternetAddress[] getBcc() {
        return bcc;
    }

    public void setBcc(InternetAddress[] bcc) {
        this.bcc = bcc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date getSentdate() {
        return sentdate;
    }

    public void setSentdate(Date sentdate) {
        this.sentdate = sentdate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isReplysign() {
        return replysign;
    }

    public void setReplysign(boolean replysign) {
        this.replysign = replysign;
    }

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public boolean isEnvelope() {
        return envelope;
    }

    public void setEnvelope(boolean envelope) {
        this.envelope = envelope;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public ArrayList<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    /**
     * The streams pair with getAttachments() by index, so both lists must be filled and reordered
     * together.
     */
    public List<InputStream> getAttachmentsInputStreamsList() {
        return attachmentsInputStreamsList;
    }

    public void setAttachmentsInputStreamsList(List<InputStream> attachmentsInputStreamsList) {
        this.attachmentsInputStreamsList = attachmentsInputStreamsList;
    }

    public List<String> getCidList() {
        return cidList;
    }

    public void setCidList(List<String> cidList) {
        this.cidList = cidList;
    }

    public boolean isDownLoadAttach() {
        return downLoadAttach;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /** 同一封邮件（Message-ID 相同）：列表重新加载后的新对象与批量编辑已选中的旧对象相等 **/
    @Override
    public boolean equals(Object o) {
        // Two objects with the same non-null messageId are equal even when mailID or folderId
        // differ. For example, a mail reloaded with id "<a@x>" matches the selected copy with that
        // id. A mail with a null messageId equals only itself.
        return o == this || o instanceof Email && messageId != null && messageId.equals(((Email) o).messageId);
    }

    @Override
    public int hashCode() {
        // Hashes only messageId, so it agrees with equals; every mail whose messageId is null
        // hashes to 0.
        return messageId == null ? 0 : messageId.hashCode();
    }
}
