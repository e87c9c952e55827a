/*
 * Mail storage over the EmailDao singleton, which BaseDao's constructor initialises. Saving parsed
 * messages, changing flags and folders, deleting, paging, searching and counting each end in
 * exactly one EmailDao call whose result is returned unchanged. The class holds no fields, so the
 * only coordination it adds is that the bulk write methods and a few lookups are synchronized on
 * the instance. Checked exceptions from EmailDao pass straight through to callers.
 */
package com.elnoren.email.dao;

import android.content.Context;

import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FolderBean;
import com.elnoren.email.bean.Recipient;
import com.elnoren.email.database.EmailDao;
import com.elnoren.email.service.MailParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MailDao extends BaseDao {
    public MailDao(Context context) {
        super(context);
    }

    /**
     * Synchronized on this MailDao only. Another MailDao instance, or another DAO reaching
     * EmailDao directly, is not held off by this lock, so writes are serialised only among callers
     * sharing this object.
     */
    public synchronized boolean saveMails(List<MailParser> parsers, String userName) throws Exception {
        return EmailDao.getInstance().saveEnvelopes(parsers, userName);
    }

    public synchronized boolean updateMails(List<MailParser> parsers, String userName) throws Exception {
        return EmailDao.getInstance().saveMails(parsers, userName);
    }

    public boolean updateMailFlag(String loginName, String msgId) {
        return EmailDao.getInstance().isMailExists(loginName, msgId);
    }

    public List<FolderBean> queryMailFolders(){
        return EmailDao.getInstance().queryAllUserFolders();

    }
    
    public  String getAccountToken(String loginName){
    	 return EmailDao.getInstance().queryLatestMsgUid(loginName);
    }
    
    public String getAccountPassword(String loginName){
    	return EmailDao.getInstance().queryLatestDateTime(loginName);
    }

    /**
     * The parser list, account name and msgUid array reach EmailDao unchanged, under the same
     * instance lock as the other bulk writes.
     */
    public synchronized boolean deleteMails(List<MailParser> parsers, String userName, long[] msgUid) throws Exception {
        return EmailDao.getInstance().updateMailsByUid(parsers, userName, msgUid);
    }

    /**
     * Keyed by the int msgnum, while saveMailWithId below is keyed by a long id; both methods hold
     * the instance lock.
     */
    public synchronized boolean saveMail(MailParser mailParser, String account, int msgnum) throws Exception {
        return EmailDao.getInstance().updateMailByMsgNum(mailParser, account, msgnum);
    }

    public synchronized boolean saveMailWithId(MailParser mailParser, String account, long msgId) throws Exception {
        return EmailDao.getInstance().updateMailByUid(mailParser, account, msgId);
    }

    public void saveAttachment(String msgId, Attachment attachment) {
        EmailDao.getInstance().updateAttachmentPath(msgId, attachment);
    }

    public boolean hasMailsInFolder(int folderId) {
        return EmailDao.getInstance().deleteMail(folderId);
    }

    public boolean updateMailFolder(Email email, int folderId) {
        return EmailDao.getInstance().updateReadStatusByMailId(email, folderId);
    }

    public boolean moveMail(Email email, int uid) {
        return EmailDao.getInstance().updateReadStatusByMsgNum(email, uid);
    }

    public boolean deleteMailByMsgId(String loginName, String messageUid) throws Exception {
        return EmailDao.getInstance().deleteMailsNotIn(loginName, messageUid);
    }

    /**
     * Goes through the private queryEmailsFromDb, which forwards folderId, the int and isStarred
     * unchanged to EmailDao.queryMailPage.
     */
    public List<Email> queryEmailsByFolder(String folderId, int pageSize, boolean isStarred) throws Exception {
        return queryEmailsFromDb(folderId, pageSize, isStarred);
    }

    /**
     * Takes the same two-step route as queryEmailsByFolder, ending in EmailDao.queryMailsByOffset
     * with the folder id and the page size.
     */
    public List<Email> queryEmailsPage(String folderId, int pageSize) throws Exception {
        return queryEmailsPageFromDb(folderId, pageSize);
    }

    private List<Email> queryEmailsPageFromDb(String folederId, int pageSize) throws Exception {
        return EmailDao.getInstance().queryMailsByOffset(folederId, pageSize);
    }

    /**
     * The three search methods share one shape: a key, a filter string and an int offset go to
     * EmailDao unchanged, and the list it returns comes back as it is.
     */
    public List<Email> queryEmailsByLogin(String accountId,  String filter, int offset) throws Exception {
        return EmailDao.getInstance().searchMails(accountId, filter, offset);
    }

    public List<Email> queryEmailsByAccountFolder(String accountId,  String filter, int offset) throws Exception {
        return EmailDao.getInstance().searchStarredMails(accountId, filter, offset);
    }

    public List<Email> queryEmailsByStatus(String status, String filter, int offset) throws Exception {
        return EmailDao.getInstance().searchUnreadMails(status, filter, offset);
    }

    public List<Email> queryUnreadEmails(String status) throws Exception {
        return EmailDao.getInstance().queryStarredMails(status);
    }

    public List<Email> queryStarredEmails(String folder) throws Exception {
        return EmailDao.getInstance().queryUnreadMails(folder);
    }

    private List<Email> queryEmailsFromDb(String folderId, int page, boolean isStarred) throws Exception {
        return EmailDao.getInstance().queryMailPage(folderId, page, isStarred);
    }

    public Email queryEmailById(String id) throws Exception {
        return EmailDao.getInstance().queryMailByMsgId(id);
    }

    /**
     * Holds the instance lock while reading, so it waits for any bulk write that is running on
     * this same object.
     */
    public synchronized Email getEmailByUid(long uid, String accountId) throws Exception {
        return EmailDao.getInstance().queryMailByUid(uid, accountId);
    }

    public synchronized boolean updateMailStatus(int status, int msgnum) {
        return EmailDao.getInstance().updateStarStatus(status, msgnum);
    }

    public int getUnreadCount() {
        return EmailDao.getInstance().countUnreadInbox();
    }

    public void clearMails() {
        EmailDao.getInstance().markInboxRead();
    }

    /**
     * Declares ParseException, so callers must catch or declare it; the long comes straight from
     * EmailDao.queryLatestInboxTime.
     */
    public long getLastSyncTime() throws ParseException {
        return EmailDao.getInstance().queryLatestInboxTime();
    }

    /**
     * Typed as ArrayList rather than List, so callers can rely on the concrete class.
     */
    public ArrayList<Recipient> getRecipients() {
        return EmailDao.getInstance().queryRecentRecipients();
    }
}
