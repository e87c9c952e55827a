/*
 * Wraps one fetched MimeMessage: envelope and flag getters read the message directly, while body
 * text, attachments and inline-image cids come from a single recursive walk of the MIME tree, run
 * lazily by the first getter that needs them. The walk fills shared lists that later getters
 * return as they are, so attachment names, streams and Attachment objects line up in the same
 * order. close shuts the message's folder and its store, so every getter that reaches the server
 * should run before it.
 */
package com.elnoren.email.service;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.elnoren.email.bean.Attachment;
import com.elnoren.email.utils.LogUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

/**
 * 解析一封服务器邮件（MimeMessage）：信封、标记、正文、附件和内嵌图片。
 * 正文与附件在第一次读取时解析一次。
 */
public class MailParser {

    private static final String TAG = "MailParser";

    private MimeMessage mimeMessage;
    /** IMAP UID，取不到时为空串 **/
    private String uid;

    /**
     * Set only after the walk finishes, so a walk that throws is run again by the next getter.
     */
    private boolean parsed;
    /**
     * First text/html part found in tree order; later ones do not replace it.
     */
    private String htmlContent;
    /**
     * First text/plain part found in tree order; later ones do not replace it.
     */
    private String textContent;
    private ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
    private List<String> attachmentNames = new ArrayList<String>();
    private List<InputStream> attachmentStreams = new ArrayList<InputStream>();
    private List<String> cidList = new ArrayList<String>();

    public MailParser(MimeMessage mimeMessage, String uid) {
        this.mimeMessage = mimeMessage;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * 关闭邮件所在的文件夹及其连接（同一次取回的邮件共用一个）：读完信封、标记、正文后调用
     */
    public void close() throws MessagingException {
        Folder folder = mimeMessage.getFolder();
        if (folder.isOpen()) {
            // false means messages marked deleted are not expunged.
            folder.close(false);
        }
        // The store is closed even when the folder was already closed.
        folder.getStore().close();
    }

    public int getMessageNumber() {
        return mimeMessage.getMessageNumber();
    }

    /**
     * Message-ID；信里没有时（有的脚本、群发程序不写）用 UID 和时间代替：存库、找行、存附件都按它
     */
    public String getMessageID() throws MessagingException {
        String messageId = mimeMessage.getMessageID();
        if (messageId != null) {
            return messageId;
        }
        Date date = mimeMessage.getSentDate();
        if (date == null) {
            date = mimeMessage.getReceivedDate();
        }
        // Example: UID 42 with a sent date of 1000 ms gives <42.1000@no-message-id>; with no date
        // at all the middle part is 0 rather than the current time, so the made-up ID is the same
        // on every call.
        return "<" + uid + "." + (date == null ? 0 : date.getTime()) + "@no-message-id>";
    }

    public String getSubject() throws MessagingException {
        String subject = mimeMessage.getSubject();
        // A missing subject becomes an empty string, never null.
        return subject == null ? "" : subject;
    }

    /**
     * 发件人，没有时返回 null
     */
    public InternetAddress getFrom() throws MessagingException {
        javax.mail.Address[] from = mimeMessage.getFrom();
        if (from == null || from.length == 0) {
            return null;
        }
        // Only the first From address is returned; an address that is not an InternetAddress makes
        // the cast throw ClassCastException.
        return (InternetAddress) from[0];
    }

    /**
     * @param type "to"、"cc" 或 "bcc"
     * @return 该类收件人，没有时为空数组
     */
    public InternetAddress[] getMailAddress(String type) throws MessagingException {
        Message.RecipientType recipientType;
        // Matching ignores case, so "TO" works too; any other value throws
        // IllegalArgumentException.
        if ("to".equalsIgnoreCase(type)) {
            recipientType = Message.RecipientType.TO;
        } else if ("cc".equalsIgnoreCase(type)) {
            recipientType = Message.RecipientType.CC;
        } else if ("bcc".equalsIgnoreCase(type)) {
            recipientType = Message.RecipientType.BCC;
        } else {
            throw new IllegalArgumentException("unknown recipient type " + type);
        }
        javax.mail.Address[] addresses = mimeMessage.getRecipients(recipientType);
        if (addresses == null) {
            return new InternetAddress[0];
        }
        InternetAddress[] result = new InternetAddress[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            result[i] = (InternetAddress) addresses[i];
        }
        return result;
    }

    /**
     * 发送时间，没有 Date 头时用接收时间
     */
    public Date getSentDate() throws MessagingException {
        Date date = mimeMessage.getSentDate();
        if (date == null) {
            date = mimeMessage.getReceivedDate();
        }
        // With neither a Date header nor a received date it returns the current time, so the
        // result is never null.
        return date == null ? new Date() : date;
    }

    /** 已读 **/
    public boolean isNew() throws MessagingException {
        return mimeMessage.getFlags().contains(Flags.Flag.SEEN);
    }

    /** 已回复 **/
    public boolean isReply() throws MessagingException {
        return mimeMessage.getFlags().contains(Flags.Flag.ANSWERED);
    }

    /**
     * Same answer as isReply: whether the ANSWERED flag is set.
     */
    public boolean getReplySign() throws MessagingException {
        return isReply();
    }

    /** 星标 **/
    public boolean isStar() throws MessagingException {
        return mimeMessage.getFlags().contains(Flags.Flag.FLAGGED);
    }

    public boolean isHtml() throws MessagingException, IOException {
        parse();
        // Runs the walk if needed; true when a text/html part not marked as an attachment was
        // found.
        return htmlContent != null;
    }

    public boolean hasAttach() throws MessagingException, IOException {
        parse();
        // True when the walk produced at least one attachment, inline images included.
        return !attachmentList.isEmpty();
    }

    /**
     * 正文：有 HTML 时为 HTML，否则为纯文本
     */
    public String getMailContent() throws MessagingException, IOException {
        parse();
        // A message with both HTML and plain text returns only the HTML; with neither it returns
        // an empty string.
        if (htmlContent != null) {
            return htmlContent;
        }
        return textContent == null ? "" : textContent;
    }

    /**
     * @param type 0 摘要：EmailDao 当作 HTML 取其文字，故同 getMailContent()（有 HTML 时为 HTML）
     */
    public String getMailContent(int type) throws MessagingException, IOException {
        // The type argument is ignored.
        return getMailContent();
    }

    public ArrayList<Attachment> getAttachmentArrayList() throws MessagingException, IOException {
        parse();
        // Returns the internal list, not a copy.
        return attachmentList;
    }

    /** 附件文件名 **/
    public List<String> getAttachments() throws MessagingException, IOException {
        parse();
        return attachmentNames;
    }

    /** 附件内容，与 getAttachments() 同序 **/
    public List<InputStream> getAttachmentsInputStreams() throws MessagingException, IOException {
        parse();
        return attachmentStreams;
    }

    /** 正文内嵌图片的 cid（形如 "cid:xxx"） **/
    public List<String> getCidList() throws MessagingException, IOException {
        parse();
        return cidList;
    }

    /**
     * synchronized so two threads cannot walk the same message at once and fill the lists twice.
     */
    private synchronized void parse() throws MessagingException, IOException {
        if (parsed) {
            return;
        }
        parsePart(mimeMessage);
        parsed = true;
    }

    /**
     * Depth-first walk in which branch order decides a part's role: containers recurse, then
     * attachments and inline images, then the first HTML and first plain text, and last any
     * remaining named body part is taken as an attachment.
     */
    private void parsePart(Part part) throws MessagingException, IOException {
        String disposition = part.getDisposition();
        if (part.isMimeType("multipart/*")) {
            // Children are walked in order, so in multipart/alternative both the first text/plain
            // and the first text/html are captured.
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                parsePart(multipart.getBodyPart(i));
            }
        } else if (part.isMimeType("message/rfc822")) {
            // An attached whole message is walked like the outer one, so its text can fill the
            // body if the outer message had none, and its attachments join these lists.
            parsePart((Part) part.getContent());
        } else if (Part.ATTACHMENT.equalsIgnoreCase(disposition)
                // 内嵌图片可以只有 Content-ID、没有文件名
                || ((part.getFileName() != null || part.getHeader("Content-ID") != null) && !part.isMimeType("text/*"))) {
            // Example: an image with a Content-ID but no file name is taken here; a text/plain
            // part with a file name and no attachment disposition is not, and becomes body text if
            // none was found yet.
            addAttachment(part);
        } else if (part.isMimeType("text/html") && htmlContent == null) {
            // String.valueOf turns whatever getContent returns into text instead of casting it.
            htmlContent = String.valueOf(part.getContent());
        } else if (part.isMimeType("text/plain") && textContent == null) {
            textContent = String.valueOf(part.getContent());
        } else if (part instanceof BodyPart && part.getFileName() != null) {
            // Only text parts reach this branch with a file name: a second html or plain part, or
            // another text type that names a file.
            addAttachment(part);
        }
    }

    private void addAttachment(Part part) throws MessagingException, IOException {
        // decodeName turns RFC 2047 encoded words into readable text; null stays null.
        String fileName = decodeName(part.getFileName());
        if (fileName == null) {
            // 没有文件名的附件按类型起名：详情页按扩展名认文件、打开
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                    new ContentType(part.getContentType()).getBaseType().toLowerCase(Locale.US));
            // Example: an image/png part with no file name gets this prefix plus .png; a type
            // MimeTypeMap does not know gets no extension.
            fileName = "未命名" + (extension == null ? "" : "." + extension);
        }
        // Only MIME parts carry a Content-ID; any other part is never treated as inline.
        String contentId = part instanceof MimePart ? ((MimePart) part).getContentID() : null;
        Attachment attachment = new Attachment();
        attachment.setFileName(fileName);
        attachment.setInputStream(part.getInputStream());
        // getSize() 是信里编码后的长度：base64 每行 76 个字符加回车换行，载 57 字节
        long size = part.getSize();
        if (size > 0 && part instanceof MimePart && "base64".equalsIgnoreCase(((MimePart) part).getEncoding())) {
            // Example: 7800 encoded bytes give 7800 * 57 / 78 = 5700 bytes; multiplying first
            // keeps small sizes from dropping to 0 in integer division.
            size = size * 57 / 78;
        }
        attachment.setAttachSize(size);
        // A part with a Content-ID but an attachment disposition stays an ordinary attachment
        // under its own name.
        if (contentId != null && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            // 内嵌图片：正文里以 cid:xxx 引用
            String cid = "cid:" + contentId.replace("<", "").replace(">", "");
            // Example: Content-ID <img1@host> gives cid:img1@host, and the saved name becomes
            // img1@host.
            attachment.setCid(true);
            attachment.setCid(cid);
            cidList.add(cid);
            // 内嵌图片以 cid 为名保存：转发、回复时按 cid 找回本地文件
            fileName = cid.substring(4);
            attachment.setFileName(fileName);
        }
        attachmentList.add(attachment);
        // The name list gets the cid name for inline images, matching the name set on the
        // Attachment.
        attachmentNames.add(fileName);
        // A second getInputStream call on the part, separate from the stream kept in the
        // Attachment.
        attachmentStreams.add(part.getInputStream());
    }

    /**
     * Falls back to the raw name when its charset is unsupported, so the name is kept rather than
     * lost.
     */
    private static String decodeName(String name) {
        if (name == null) {
            return null;
        }
        try {
            return MimeUtility.decodeText(name);
        } catch (UnsupportedEncodingException e) {
            LogUtils2.e(TAG, Log.getStackTraceString(e));
            return name;
        }
    }
}
