/*
 * Gathers the mail module's fixed constants and its mutable state in static fields: the page size
 * and date pattern, the sending and receiving server settings, the current mail Session, the
 * server folder names, the FolderTable type codes and the Handler message codes. The class cannot
 * be instantiated. Callers read and assign the public static fields directly, so every thread sees
 * and can overwrite the same values, with no locking. Two helpers query the platform: one reads
 * the log level and one reads the external storage state.
 */
package com.elnoren.email.config;

import android.os.Environment;
import android.util.Log;

import com.elnoren.email.bean.ServerInfo;

import javax.mail.Session;

/**
 * 邮件模块的全局配置与运行时状态：当前账号的收发服务器、会话、文件夹名和消息码
 */
public class AppConfig {

    /** 列表每页加载的邮件数 **/
    public static final int PAGE_SIZE = 20;

    /**
     * Read as a java.text.SimpleDateFormat-style pattern: HH is a 24-hour clock and mm is minutes,
     * so 2:05 in the afternoon prints as 14:05.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /** 发送（SMTP）服务器设置，登录时填写 **/
    public static ServerInfo smtpInfo = new ServerInfo();
    /** 接收（IMAP）服务器设置，由 smtpInfo 推导；邮箱的读取都用它 **/
    public static ServerInfo imapInfo = new ServerInfo();
    /** 登录成功后的邮件会话；为 null 表示当前没有登录的邮箱 **/
    public static Session mailSession;

    /*
     * 服务器上的文件夹名。默认值为常见名称，登录时按服务器实际的文件夹名更新（AccountStorage）。
     */
    public static String inboxFolderName = "INBOX";
    /**
     * Each of these names holds only until the server's own names replace it, so code that matches
     * folders should read the field when it needs it rather than keep a copy.
     */
    public static String draftFolderName = "Drafts";
    public static String sentFolderName = "Sent Messages";
    public static String deleteFolderName = "Deleted Messages";
    public static String junkFolderName = "Junk";
    /** 星标邮件（本地虚拟文件夹） **/
    public static String starFolderName = "starred";
    /** 服务器上“其他文件夹”的父目录名 **/
    public static String folderPrefix = "其他文件夹";
    /** 未读邮件（本地虚拟文件夹），切换到它时不显示加载提示 **/
    public static final String SILENT_FOLDER = "sp_no_read_folder_name";
    /** 发件箱（只在本地，存放待发送的邮件） **/
    public static final String FOLDER_OUTBOX = "Outbox";

    /* FolderTable.type 的取值，自定义文件夹为 100 */
    public static final int TYPE_INBOX = 0;
    /**
     * The codes skip 6 and 7, so code that switches on them must not assume the values are
     * consecutive.
     */
    public static final int TYPE_DRAFTS = 1;
    public static final int TYPE_DELETED = 2;
    public static final int TYPE_SPAM = 3;
    public static final int TYPE_SENT = 4;
    public static final int TYPE_STAR = 5;
    public static final int TYPE_OUTBOX = 8;

    /* Handler 消息码 */
    public static final int MSG_ERROR = 0x100;
    /**
     * This group runs without gaps from 0x100 to 0x111.
     */
    public static final int MSG_NEW_MAILS = 0x101;
    public static final int MSG_MORE_MAILS = 0x102;
    public static final int MSG_LOAD_NEXT_PAGE = 0x103;
    public static final int MSG_PAGE_LOADED = 0x104;
    public static final int MSG_MAIL_DETAIL = 0x105;
    public static final int MSG_STAR_DONE = 0x106;
    public static final int MSG_READ_DONE = 0x107;
    public static final int MSG_DELETE_DONE = 0x108;
    public static final int MSG_DELETE_FAILED = 0x109;
    public static final int MSG_DELETE_SUCCESS = 0x10a;
    public static final int MSG_MARK_READ = 0x10b;
    public static final int MSG_REFRESH_ATTACHMENTS = 0x10c;
    public static final int MSG_LOAD_ATTACHMENTS = 0x10d;
    public static final int MSG_POLL_UIDS_LOADED = 0x10e;
    public static final int MSG_POLL_MAILS_FETCHED = 0x10f;
    public static final int MSG_POLL_MAILS_SAVED = 0x110;
    public static final int MSG_POLL_MAILS_CHECKED = 0x111;

    /**
     * A second range starts at 0x200 and runs to 0x20e, so it never overlaps the 0x100 range and
     * one Handler can switch on both.
     */
    public static final int remote_msg_completed = 0x200;
    public static final int remote_msg_error = 0x201;
    public static final int save_msg_completed = 0x202;
    public static final int db_load_completed = 0x203;
    public static final int db_load_page_completed = 0x204;
    public static final int message_saved = 0x205;
    public static final int message_delete_completed = 0x206;
    public static final int message_delete_failed = 0x207;
    public static final int move_completed = 0x208;
    public static final int move_failed = 0x209;
    public static final int job_hasseen_completed = 0x20a;
    public static final int job_hasseen_failed = 0x20b;
    public static final int job_clearseen_completed = 0x20c;
    public static final int job_clearseen_failed = 0x20d;
    public static final int job_markallhasseen_completed = 0x20e;

    /**
     * A private constructor means no instance can be made; all access goes through the static
     * members.
     */
    private AppConfig() {
    }

    public static boolean isDebug() {
        // True only when the "Email" log tag is enabled at DEBUG or a more verbose level. The
        // value is read on every call and never cached, so a change to the log properties takes
        // effect at once.
        return Log.isLoggable("Email", Log.DEBUG);
    }

    /**
     * 外部存储可用时数据库放在 SD 卡上（SdCardDatabaseContext）
     */
    public static boolean isSdCardMode() {
        // MEDIA_MOUNTED means mounted for reading and writing; a read-only mount or no card at all
        // gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
