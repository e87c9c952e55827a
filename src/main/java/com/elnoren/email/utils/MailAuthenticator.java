/*
 * Builds JavaMail sessions for one account and uses them to check logins, send mail and store
 * drafts. Login runs connect, which opens and at once closes an SMTP transport only to prove the
 * credentials, then hands back the session for later sends. Sending and draft saving share
 * buildMessage, which nests the HTML body and inline images in a multipart/related and, when there
 * are file attachments, wraps that in a multipart/mixed. Drafts go to the IMAP account held in
 * AppConfig.imapInfo, not through the session passed to send.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.util.Log;

import com.elnoren.email.activity.MailCallback;
import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.LoginAuthenticator;
import com.elnoren.email.bean.MailInfo;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;

import java.io.File;
import java.util.Date;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 邮箱登录（SMTP 验证）、发信和存草稿
 */
public class MailAuthenticator {

    private static final String TAG = "MailAuthenticator";

    /**
     * 用 SMTP 设置建立会话，并连接一次发信服务器以验证账号密码。
     *
     * @return 会话；连接或验证失败时为 null（AccountLoader 以 null 判断登录失败，失败时仍写入服务器设置）
     */
    public Session createSession(ServerInfo info) {
        try {
            // Only MessagingException becomes null here; runtime exceptions still reach the
            // caller.
            return connect(info);
        } catch (MessagingException e) {
            LogUtils2.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * @throws MessagingException 连接或验证失败
     */
    private Session connect(ServerInfo info) throws MessagingException {
        // Session.getInstance builds a new session on each call rather than reusing the shared
        // default one.
        Session session = Session.getInstance(HostUtils.getSmtpProperties(info.getLoginName(), info.getServerName()),
                new LoginAuthenticator(info.getLoginName(), info.getPassword()));
        Transport transport = session.getTransport("smtp");
        try {
            // Success only proves the server accepted the login; nothing is sent.
            transport.connect(info.getServerName(), info.getLoginName(), info.getPassword());
        } finally {
            // Closed in finally so no SMTP connection stays open after the check, pass or fail;
            // the returned session holds no live connection.
            transport.close();
        }
        return session;
    }

    /**
     * 按邮箱地址推导发信服务器后登录；结果在调用线程上回调
     */
    public void login(String loginName, String password, MailCallback callback) {
        // Does network I/O on the calling thread, so it must not be called on the Android main
        // thread.
        loginByServerInfo(AccountStorage.buildSmtpServerInfo(loginName, password), callback);
    }

    public void loginByServerInfo(ServerInfo info, MailCallback callback) {
        try {
            Session session = connect(info);
            callback.onSuccess(session);
        } catch (MessagingException e) {
            LogUtils2.e(TAG, Log.getStackTraceString(e));
            callback.onError(e);
        }
    }

    /**
     * 发送邮件
     *
     * @return 发送成功
     */
    public Boolean send(MailInfo info, Session session, Context context) {
        // No session, as after a failed createSession, means no attempt is made and false is
        // returned.
        if (session == null) {
            return false;
        }
        try {
            MimeMessage message = buildMessage(info, session);
            // Transport.send opens its own connection through the message's session, sends, and
            // closes it.
            Transport.send(message);
            return true;
        } catch (Exception e) {
            LogUtils2.e(TAG, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * 把邮件存到服务器的草稿箱
     *
     * @return 保存成功
     */
    public boolean save(MailInfo info) {
        // Read from shared AppConfig state; if it is null, the exception from the next use is
        // caught below and false is returned.
        ServerInfo imapInfo = AppConfig.imapInfo;
        Store store = null;
        try {
            // A separate session using the IMAP SSL properties, unrelated to any SMTP session.
            Session session = Session.getInstance(HostUtils.getImapSslProperties(imapInfo.getServerName()),
                    new LoginAuthenticator(imapInfo.getLoginName(), imapInfo.getPassword()));
            MimeMessage message = buildMessage(info, session);
            // Set before appending so the DRAFT flag is stored with the message on the server.
            message.setFlag(Flags.Flag.DRAFT, true);
            store = session.getStore("imap");
            store.connect(imapInfo.getServerName(), imapInfo.getLoginName(), imapInfo.getPassword());
            Folder folder = store.getFolder(AppConfig.draftFolderName);
            if (!folder.exists()) {
                // A missing drafts folder is created able to hold messages only, not subfolders.
                folder.create(Folder.HOLDS_MESSAGES);
            }
            folder.appendMessages(new Message[]{message});
            return true;
        } catch (Exception e) {
            LogUtils2.e(TAG, Log.getStackTraceString(e));
            return false;
        } finally {
            if (store != null) {
                try {
                    // The store is closed whether the append worked or not; a close error is only
                    // logged and does not change the result.
                    store.close();
                } catch (MessagingException e) {
                    LogUtils2.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Example: one inline image and two existing attachment files give mixed[related[html, image],
     * file, file]; with no attachments the result is just related[html, image].
     */
    private MimeMessage buildMessage(MailInfo info, Session session) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new javax.mail.internet.InternetAddress(info.getFromAddress()));
        // A null or empty recipient array leaves that header unset instead of writing an empty
        // one.
        if (info.getReceivers() != null && info.getReceivers().length > 0) {
            message.setRecipients(Message.RecipientType.TO, info.getReceivers());
        }
        if (info.getcReceivers() != null && info.getcReceivers().length > 0) {
            message.setRecipients(Message.RecipientType.CC, info.getcReceivers());
        }
        if (info.getmReceivers() != null && info.getmReceivers().length > 0) {
            message.setRecipients(Message.RecipientType.BCC, info.getmReceivers());
        }
        // The subject is encoded as UTF-8 so non-ASCII text survives.
        message.setSubject(info.getSubject(), "UTF-8");
        message.setSentDate(new Date());

        MimeMultipart related = new MimeMultipart("related");
        MimeBodyPart html = new MimeBodyPart();
        // A null body becomes an empty part; the content is always labelled HTML, even when it is
        // plain text.
        html.setContent(info.getContent() == null ? "" : info.getContent(), "text/html;charset=UTF-8");
        related.addBodyPart(html);
        if (info.getInlineAttachInfo() != null) {
            for (Attachment inline : info.getInlineAttachInfo()) {
                // Inline files no longer on disk are skipped without error.
                if (!FileUtils2.exists(inline.getFilePath())) {
                    continue;
                }
                MimeBodyPart image = new MimeBodyPart();
                image.setDataHandler(new DataHandler(new FileDataSource(new File(inline.getFilePath()))));
                String cid = inline.getCid();
                // Example: cid:img1 is written as Content-ID <img1>; a value without the prefix is
                // used as it is.
                if (cid != null && cid.startsWith("cid:")) {
                    cid = cid.substring(4);
                }
                image.setContentID("<" + cid + ">");
                image.setDisposition(MimeBodyPart.INLINE);
                // Non-ASCII file names are encoded as RFC 2047 words in UTF-8; a null encoding
                // lets JavaMail choose between B and Q.
                image.setFileName(MimeUtility.encodeText(inline.getFileName(), "UTF-8", null));
                related.addBodyPart(image);
            }
        }

        if (info.getAttachmentInfos() == null || info.getAttachmentInfos().isEmpty()) {
            // With no attachments the related multipart is the whole message body.
            message.setContent(related);
        } else {
            MimeMultipart mixed = new MimeMultipart("mixed");
            MimeBodyPart body = new MimeBodyPart();
            // The related multipart goes first in mixed, so readers show it as the body ahead of
            // the files.
            body.setContent(related);
            mixed.addBodyPart(body);
            for (Attachment attachment : info.getAttachmentInfos()) {
                if (!FileUtils2.exists(attachment.getFilePath())) {
                    continue;
                }
                MimeBodyPart part = new MimeBodyPart();
                part.setDataHandler(new DataHandler(new FileDataSource(new File(attachment.getFilePath()))));
                part.setFileName(MimeUtility.encodeText(attachment.getFileName(), "UTF-8", null));
                part.setDisposition(MimeBodyPart.ATTACHMENT);
                mixed.addBodyPart(part);
            }
            message.setContent(mixed);
        }
        // saveChanges fills in headers such as Message-ID and Content-Type before the message is
        // sent or appended.
        message.saveChanges();
        return message;
    }
}
