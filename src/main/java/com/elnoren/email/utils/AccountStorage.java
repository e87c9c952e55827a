/*
 * Sets up a mail account from its login name and password and saves it. applySmtpConfig or
 * applyServerInfo fills the shared AppConfig.smtpInfo, and applyImapConfig then derives
 * AppConfig.imapInfo from it. saveAccount connects over IMAP, records the server's folder names,
 * and writes the account to the database and to the "spConfigInfo" preferences. The static
 * folderNames list and the AppConfig folder-name fields are shared state: collectFolders
 * overwrites them, and saveAccount and saveFolderNames read whatever the last collection left.
 * clearAccount drops the mail session and those preferences.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.util.Log;

import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.LoginAuthenticator;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.dao.FolderDao;
import com.elnoren.email.dao.ServerDao;
import com.elnoren.email.enums.Account;
import com.elnoren.email.enums.MailboxType;
import com.elnoren.email.enums.ProtocolType;
import com.elnoren.email.enums.ServerConnectionType;
import com.elnoren.email.enums.ServerType;
import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;

import static com.elnoren.email.config.AppConfig.imapInfo;
import static com.elnoren.email.config.AppConfig.smtpInfo;

public class AccountStorage {

    private static final String LOG_TAG = "DataCollect.class";

    /**
     * Subscribed non-standard folder names from the last collectFolders run; null before any run
     * or after a run that threw.
     */
    private static List<String> folderNames;

    private AccountStorage() {
    }

    /**
     * Saves whatever the most recent collectFolders run left in folderNames, whichever account
     * that run used, under this login.
     */
    public static void saveFolderNames(Context context, ServerInfo imapInfo) {
        FolderDao folderDao = new FolderDao(context);
        folderDao.saveFolders(imapInfo.getLoginName(), folderNames);
    }

    /**
     * Returns the stored folder count for the login, the same number saveAccount assigns as the
     * account's uid.
     */
    public static int queryUid(Context context, ServerInfo serverInfo) {
        FolderDao folderDao = new FolderDao(context);
        return folderDao.getFolderCount(serverInfo.getLoginName());
    }

    /**
     * Needs applyImapConfig to have run first, because the folder listing connects with imapInfo
     * while the rows and preferences are keyed by smtpInfo's login. The IMAP connection blocks, so
     * this cannot run on the main thread.
     */
    public static void saveAccount(Context context) {
        FolderDao folderDao = new FolderDao(context);
        collectFolders();

        // a failed listing keeps the folders stored; a new account gets the default ones
        if (folderNames != null || folderDao.getFolderCount(smtpInfo.getLoginName()) < 0) {
            folderDao.saveFolders(smtpInfo.getLoginName(), folderNames);
        }
        // The uid is the folder count read back after saving, so it counts the rows just written;
        // the same number goes into smtpInfo, the bind row and sp_uid.
        int count = folderDao.getFolderCount(smtpInfo.getLoginName());
        smtpInfo.setUid(count);
        saveServerInfo(context, smtpInfo);
        saveAccountBind(context, smtpInfo, false);

        //保存到SharedPreferences中
        PrefUtils prefUtils = new PrefUtils(context, "spConfigInfo");
        prefUtils.putInt("sp_uid", count);
        prefUtils.putString("sp_userName", smtpInfo.getLoginName());
        prefUtils.putString("sp_password", smtpInfo.getPassword());
        // These are the AppConfig names as classifyFolder set them from the server's listing, or
        // their earlier values if the listing failed.
        prefUtils.putString("sp_inbox_folder_name", AppConfig.inboxFolderName);
        prefUtils.putString("sp_draft_folder_name", AppConfig.draftFolderName);
        prefUtils.putString("sp_delete_folder_name", AppConfig.deleteFolderName);
        prefUtils.putString("sp_sent_folder_name", AppConfig.sentFolderName);
        prefUtils.putString("sp_junk_folder_name", AppConfig.junkFolderName);
        prefUtils.putString("sp_star_folder_name", AppConfig.starFolderName);
        prefUtils.putString("sp_no_read_folder_name", "sp_no_read_folder_name");
        // Each type's count is keyed by that folder's current display name, so a renamed folder is
        // stored under a different key.
        prefUtils.putInt(AppConfig.inboxFolderName, folderDao.queryFolderCountByType(AppConfig.TYPE_INBOX));
        prefUtils.putInt(AppConfig.draftFolderName, folderDao.queryFolderCountByType(AppConfig.TYPE_DRAFTS));
        prefUtils.putInt(AppConfig.deleteFolderName, folderDao.queryFolderCountByType(AppConfig.TYPE_DELETED));
        prefUtils.putInt(AppConfig.sentFolderName, folderDao.queryFolderCountByType(AppConfig.TYPE_SENT));
        prefUtils.putInt(AppConfig.junkFolderName, folderDao.queryFolderCountByType(AppConfig.TYPE_SPAM));
        prefUtils.putInt(AppConfig.starFolderName, folderDao.queryFolderCountByType(AppConfig.TYPE_STAR));
    }

    private static void saveServerInfo(Context mContext, ServerInfo info) {
        new ServerDao(mContext).insertServer(info);
    }

    private static void saveAccountBind(Context mContext, ServerInfo info, boolean isCurrent) {
        AccountBind bind = new AccountBind();
        bind.setUid(info.getUid());
        bind.setCurrent(isCurrent ? Account.CURRENT.getDefaultValue() : Account.CURRENT.getCurrentValue());
        bind.setLoginName(info.getLoginName());
        bind.setStudyUid(CurrentUidCache.getInstance().getCredentials(mContext));
        new AccountBindDao(mContext).insertAccountBind(bind);
    }

    /**
     * Returns a new SMTP ServerInfo and leaves AppConfig.smtpInfo alone; applySmtpConfig repeats
     * this derivation on the shared object, so a rule changed here must change there too.
     */
    public static ServerInfo buildSmtpServerInfo(String loginName, String password) {
        String domain = loginName.substring(loginName.lastIndexOf("@") + 1);

        ServerInfo config = new ServerInfo();
        config.setPassword(password);
        config.setLoginName(loginName);
        // Encryption is chosen only when the domain contains the QQ or GMAIL constant's text,
        // compared case-sensitively; every other domain gets a plain connection.
        int connectionType = domain.contains(MailboxType.QQ.toString()) || domain.contains(MailboxType.GMAIL.toString()) ? ServerConnectionType.ENCRYPTION
                .getConnectionType() : ServerConnectionType.NONENCRYPTION.getConnectionType();
        config.setConnectionType(connectionType);
        // The host is the constant's value plus the domain, except for ELNOREN, whose value alone
        // is used; HostUtils.serverFor then maps that name.
        if (domain.contains(MailboxType.OUTLOOK.toString())) {
            config.setServerName(MailboxType.OUTLOOK.getValue() + domain);
        } else if (domain.contains(MailboxType.ELNOREN.toString())) {
            config.setServerName(String.valueOf(MailboxType.ELNOREN.getValue()));
        } else {
            config.setServerName(MailboxType.NORMAL.getValue() + domain);
        }
        config.setServerName(HostUtils.serverFor(config.getServerName()));
        config.setPort(ServerConnectionType.ENCRYPTION.getConnectionType() == config.getConnectionType() ? ServerType.SMTP
                .getDefaultEncryptPort() : ServerType.SMTP.getDefaultPort());
        config.setProtocol(ProtocolType.SMTP.getProtocol());
        config.setValidate(true);
        return config;
    }

    /**
     * Writes the same settings as buildSmtpServerInfo into the shared smtpInfo; call
     * applyImapConfig afterwards so imapInfo follows.
     */
    public static void applySmtpConfig(String loginName, String password) {
        String domain = loginName.substring(loginName.lastIndexOf("@") + 1);
        smtpInfo.setLoginName(loginName);
        smtpInfo.setPassword(password);
        int connectionType = domain.contains(MailboxType.QQ.toString()) || domain.contains(MailboxType.GMAIL.toString()) ? ServerConnectionType.ENCRYPTION
                .getConnectionType() : ServerConnectionType.NONENCRYPTION.getConnectionType();
        smtpInfo.setConnectionType(connectionType);
        if (domain.contains(MailboxType.OUTLOOK.toString())) {
            smtpInfo.setServerName(MailboxType.OUTLOOK.getValue() + domain);
        } else if (domain.contains(MailboxType.ELNOREN.toString())) {
            smtpInfo.setServerName(String.valueOf(MailboxType.ELNOREN.getValue()));
        } else {
            smtpInfo.setServerName(MailboxType.NORMAL.getValue() + domain);
        }
        smtpInfo.setServerName(HostUtils.serverFor(smtpInfo.getServerName()));
        smtpInfo.setPort(ServerConnectionType.ENCRYPTION.getConnectionType() == smtpInfo.getConnectionType() ? ServerType.SMTP
                .getDefaultEncryptPort() : ServerType.SMTP.getDefaultPort());
        smtpInfo.setProtocol(ProtocolType.SMTP.getProtocol());
        smtpInfo.setValidate(true);
    }

    /**
     * Copies login, password, connection type and host, but recomputes the port from the
     * connection type and forces SMTP, so serverInfo's own port and protocol are ignored.
     */
    public static void applyServerInfo(ServerInfo serverInfo) {
        smtpInfo.setLoginName(serverInfo.getLoginName());
        smtpInfo.setPassword(serverInfo.getPassword());
        smtpInfo.setConnectionType(serverInfo.getConnectionType());
        smtpInfo.setServerName(serverInfo.getServerName());
        smtpInfo.setPort(ServerConnectionType.ENCRYPTION.getConnectionType() == serverInfo.getConnectionType() ? ServerType.SMTP
                .getDefaultEncryptPort() : ServerType.SMTP.getDefaultPort());
        smtpInfo.setProtocol(ProtocolType.SMTP.getProtocol());
        smtpInfo.setValidate(true);
    }

    public static void applyImapConfig() {

        imapInfo.setLoginName(smtpInfo.getLoginName());
        imapInfo.setPassword(smtpInfo.getPassword());
        imapInfo.setConnectionType(smtpInfo.getConnectionType());
        // Every lower-case "smtp" becomes "imap", so "smtp.example.com" gives "imap.example.com";
        // a host without that text is used unchanged.
        String serverName = smtpInfo.getServerName().replace("smtp", "imap");
        imapInfo.setServerName(serverName);
        imapInfo.setPort(ServerConnectionType.ENCRYPTION.getConnectionType() == imapInfo.getConnectionType() ? ServerType.IMAP
                .getDefaultEncryptPort() : ServerType.IMAP.getDefaultPort());
        imapInfo.setProtocol(ProtocolType.IMAP.getProtocol());
        imapInfo.setValidate(true);
    }

    private static void collectFolders() {
        Store store = null;
        try {
            Session session = Session.getInstance(HostUtils.getImapSslProperties(imapInfo.getServerName()),
                    new LoginAuthenticator(imapInfo.getLoginName(), imapInfo.getPassword()));
            store = session.getStore("imap");
            store.connect(imapInfo.getServerName(), imapInfo.getLoginName(), imapInfo.getPassword());
            IMAPFolder rootFolder = (IMAPFolder) store.getDefaultFolder();
            Folder[] folders = rootFolder.list();
            // Each top-level name goes through classifyFolder, so when two names match the same
            // type, the later one in the listing wins.
            for (Folder folder : folders) {
                if (folder != null) {
                    classifyFolder(folder.getName());
                }
            }


            folderNames = new ArrayList<>();
            folderNames.clear();

            if (rootFolder.listSubscribed() != null && rootFolder.listSubscribed().length > 0) {
                for (Folder folder : rootFolder.listSubscribed()) {
                    // Standard folders are skipped by a case-insensitive match against the names
                    // classifyFolder has just set, plus folderPrefix itself.
                    if (folder == null
                            || AppConfig.inboxFolderName.equalsIgnoreCase(folder.getName())
                            || AppConfig.junkFolderName.equalsIgnoreCase(folder.getName())
                            || AppConfig.sentFolderName.equalsIgnoreCase(folder.getName())
                            || AppConfig.deleteFolderName.equalsIgnoreCase(folder.getName())
                            || AppConfig.draftFolderName.equalsIgnoreCase(folder.getName())
                            || AppConfig.folderPrefix.equalsIgnoreCase(folder.getName())) {
                        continue;
                    }
                    // Folders that exist and hold messages keep their bare name; the others are
                    // kept as folderPrefix + "/" + name only when the login contains the QQ or
                    // ELNOREN constant's text, and are dropped for every other account.
                    if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0
                            && folder.exists()) {
                        folderNames.add(folder.getName());
                    } else {
                        if (imapInfo.getLoginName().contains(MailboxType.QQ.toString())
                                || imapInfo.getLoginName().contains(MailboxType.ELNOREN.toString())) {
                            folderNames.add(AppConfig.folderPrefix + "/" + folder.getName());
                        }
                    }

                }
            }

        } catch (Exception e) {
            LogUtils2.e(LOG_TAG, Log.getStackTraceString(e));
            folderNames = null; // not this account's list: an earlier account's, or part of this one's
        } finally {
            // The store is closed whether or not the listing succeeded; a failure to close is only
            // logged and leaves folderNames as it was.
            if (store != null) {
                try {
                    store.close();
                } catch (Exception e) {
                    LogUtils2.e(LOG_TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Tests the lower-cased name for draft, sent, delete, inbox and junk keywords, each in English
     * or Chinese, in that order, and sets only the first matching field. "Sent Drafts" becomes the
     * draft folder because draft is tested first. A name matching nothing changes no field, and
     * the star folder is never set here.
     */
    private static void classifyFolder(String folderName) {
        if (folderName.toLowerCase().contains("草稿")
                || folderName.toLowerCase().contains("draft")) {
            AppConfig.draftFolderName = folderName;
        } else if (folderName.toLowerCase().contains("sent")
                || folderName.toLowerCase().contains("发送")) {
            AppConfig.sentFolderName = folderName;
        } else if (folderName.toLowerCase().contains("delete")
                || folderName.toLowerCase().contains("删除")) {
            AppConfig.deleteFolderName = folderName;
        } else if (folderName.toLowerCase().contains("inbox")
                || folderName.toLowerCase().contains("收件")) {
            AppConfig.inboxFolderName = folderName;
        } else if (folderName.toLowerCase().contains("junk")
                || folderName.toLowerCase().contains("垃圾")) {
            AppConfig.junkFolderName = folderName;
        }

    }

    /**
     * Resets only the mail session and the spConfigInfo preferences; the folder, server and bind
     * rows in the database stay.
     */
    public static void clearAccount(Context mContext) {
        AppConfig.mailSession = null;
        PrefUtils prefUtils = new PrefUtils(mContext, "spConfigInfo");
        prefUtils.clear();
    }


}
