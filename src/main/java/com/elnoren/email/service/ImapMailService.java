/*
 * Runs one-shot IMAP operations for the account in AppConfig.imapInfo: fetching messages by UID,
 * listing UIDs, setting or clearing flags, moving messages, and creating, renaming or deleting
 * folders. Each public method gets its own Store from the session, connects, opens the folder it
 * needs, does its work and then closes folder and store on most paths, so no connection is shared
 * between calls. The Session picked in the constructor is the only state the methods share. Folder
 * operations report results through a FolderCallback. Fetch methods wrap live messages in
 * MailParser objects, and on success some of them leave the connection open.
 */
package com.elnoren.email.service;

import android.content.Context;
import android.util.Log;

import com.elnoren.email.bean.LoginAuthenticator;
import com.elnoren.email.bean.UIDInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.FolderOption;
import com.elnoren.email.enums.MailboxType;
import com.elnoren.email.utils.FolderCallback;
import com.elnoren.email.utils.HostUtils;
import com.elnoren.email.utils.LogUtils2;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.StoreClosedException;
import javax.mail.UIDFolder;
import javax.mail.event.FolderEvent;
import javax.mail.event.FolderListener;
import javax.mail.internet.MimeMessage;

public class ImapMailService {

	private static final String TAG = "d";

	/**
	 * Set by the constructor and stays null when AppConfig.mailSession is null; every method calls
	 * session.getStore, so an instance must be created only after the shared session exists.
	 */
	private Session session;
	
	/**
	 * Each call builds a fresh instance, so the session choice reflects the AppConfig state at the
	 * moment of the call.
	 */
	public static ImapMailService create(Context context) {
		return new ImapMailService(context);
	}
	
	private ImapMailService(Context context) {
		if (AppConfig.mailSession == null) {
			return;
		}
		// This is a substring match on the login name, so any login containing the string value of
		// MailboxType.OUTLOOK takes the first branch and the rest share AppConfig.mailSession.
		if (AppConfig.imapInfo.getLoginName().contains(MailboxType.OUTLOOK.toString())) {
			final Properties props = HostUtils.getImapSslProperties(AppConfig.imapInfo.getServerName());
			final LoginAuthenticator authenticator = new LoginAuthenticator(
					AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
			// outlook账号使用带身份验证的新会话
			session = Session.getInstance(props,
					authenticator);
		} else
			session = AppConfig.mailSession;
	}

	/**
	 * 根据uid获取邮件详情
	 * @param folderName
	 * @param uid
	 * @return
	 * @throws Exception
	 */
	public MailParser fetchMail(String folderName, long uid) throws Exception{
		// 获取IMAPStore对象，并设置访问服务器的用户信息(邮箱服务器、用户名、密码)
		IMAPStore store = (IMAPStore) session.getStore("imap");
		// Host and credentials both come from the IMAP settings in AppConfig.imapInfo.
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		// 获取IMAPFolder对象，并打开该文件夹
		IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
		// Read-only is enough here because the message is only read, never flagged.
		folder.open(Folder.READ_ONLY);
		Message message = fetchMessageByUid(uid, folder);
		// For an unknown UID, or a lookup that failed, folder and store are closed here; on
		// success both stay open, because the returned MailParser wraps an IMAP message whose
		// content is loaded lazily over this connection.
		if (message == null) {
			folder.close(true);
			store.close();
			return null;
		}
		// The UID is read back from the folder rather than copied from the argument.
		String msgUid = String.valueOf(folder.getUID(message));
		return new MailParser((MimeMessage) message, msgUid);
	}
	
	/**
	 * 创建文件夹
	 * @param folderName
	 * @param callback
	 * @throws MessagingException
	 */
	public void createFolder(final String folderName, final FolderCallback callback) throws MessagingException {
		// Folder administration connects with the "imaps" protocol, while most message operations
		// use "imap"; both use the same host and credentials.
		Store store = session.getStore("imaps");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		Folder defaultFolder = store.getDefaultFolder();
		// connect and getDefaultFolder run before the try, so their failures reach the caller as
		// MessagingException without calling the callback; once inside, the finally block always
		// closes the store.
		try {
		  //默认folder 下创建folder
		    Folder newFolder = defaultFolder.getFolder(folderName);
		    // The listener forwards create and delete events with the requested name; JavaMail
		    // dispatches folder events through its event queue, so onCreated is not guaranteed to
		    // run before this method returns.
		    newFolder.addFolderListener(new FolderListener() {
				
				@Override
				public void folderRenamed(FolderEvent arg0) {
					
				}
				
				@Override
				public void folderDeleted(FolderEvent arg0) {
					if (callback != null)
						callback.onDeleted(folderName);
				}
				
				@Override
				public void folderCreated(FolderEvent arg0) {
					if (callback != null)
						callback.onCreated(folderName);
				}
			});
		    //创建可存放邮件的文件夹（Folder.HOLDS_MESSAGES）
		    boolean success = newFolder.create(Folder.HOLDS_MESSAGES);
		    // A false result is reported only through onFailed with the CREATE type; success
		    // reaches the caller only through the listener.
		    if (!success && callback != null) {
		    	callback.onFailed(FolderOption.CREATE.getType());
		    }
		    System.out.println("MailHelper create folder " + success);
		} catch (Exception e) {
			LogUtils2.error(TAG, Log.getStackTraceString(e));
			if (callback != null) {
				callback.onFailed(FolderOption.CREATE.getType());
			}
		} finally {
			store.close();
		}
	}
	
	/**
	 * 重命名文件夹
	 * @param oldFolderName
	 * @param newFolderName
	 * @param callback
	 * @throws MessagingException
	 */
	public void renameFolder(final String oldFolderName, final String newFolderName, final FolderCallback callback) throws MessagingException {
		Store store = session.getStore("imaps");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		Folder defaultFolder = store.getDefaultFolder();
		try {
		    Folder oldFolder = defaultFolder.getFolder(oldFolderName);
		    // The listener sits on the source folder, because renameTo fires its rename event on
		    // the folder being renamed.
		    oldFolder.addFolderListener(new FolderListener() {
				
				@Override
				public void folderRenamed(FolderEvent arg0) {
					if (callback != null)
						callback.onRenamed(oldFolderName, newFolderName);
				}
				
				@Override
				public void folderDeleted(FolderEvent arg0) {
				}
				
				@Override
				public void folderCreated(FolderEvent arg0) {
				}
			});
		    // getFolder only builds a handle by name; the target folder does not have to exist
		    // before the rename.
		    Folder newFolder = defaultFolder.getFolder(newFolderName);
		    boolean success = oldFolder.renameTo(newFolder);
		    if (!success && callback != null) {
		    	callback.onFailed(FolderOption.RENAME.getType());
		    }
		    System.out.println("MailHelper rename folder " + success);
		} catch (Exception e) {
			LogUtils2.error(TAG, Log.getStackTraceString(e));
			if (callback != null) {
				callback.onFailed(FolderOption.RENAME.getType());
			}
		} finally {
			store.close();
		}
	}
	
	/**
	 * 删除文件夹
	 * @param folderName
	 * @param callback
	 * @throws MessagingException
	 */
	public void deleteFolder(final String folderName, final FolderCallback callback, boolean deleteLocal) throws MessagingException {
		Store store = session.getStore("imaps");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		Folder defaultFolder = store.getDefaultFolder();
		try {
		    Folder deleteFolder = defaultFolder.getFolder(folderName);
		    deleteFolder.addFolderListener(new FolderListener() {
				
				@Override
				public void folderRenamed(FolderEvent arg0) {

				}
				
				@Override
				public void folderDeleted(FolderEvent arg0) {
					if (callback != null)
						callback.onDeleted(folderName);
				}
				
				@Override
				public void folderCreated(FolderEvent arg0) {
					
				}
			});
		    // The true argument makes the delete recursive, so subfolders are removed as well.
		    boolean success = deleteFolder.delete(true);
		    System.out.println("MailHelper delete folder " + success);
		    // deleteLocal changes only which failure type the callback gets, DELETE_LOCAL when set
		    // and DELETE otherwise; the server call is the same.
		    if (!success && callback != null) {
		    	if (deleteLocal) {
		    		callback.onFailed(FolderOption.DELETE_LOCAL.getType());
				} else {
					callback.onFailed(FolderOption.DELETE.getType());
				}
		    }
		} catch (Exception e) {
			LogUtils2.error(TAG, Log.getStackTraceString(e));
			if (callback != null) {
				if (deleteLocal) {
					callback.onFailed(FolderOption.DELETE_LOCAL.getType());
				} else {
					callback.onFailed(FolderOption.DELETE.getType());
				}
			}
		} finally {
			store.close();
		}
	}
	
	/**
	 * 设置邮件flag（根据邮件序列号）
	 * @param folderName
	 * @param msgIndex
	 * @param flag
	 * @throws MessagingException
	 */
	public void setMessageFlag(String folderName, int msgIndex, Flags.Flag flag) throws MessagingException {
		Store store = session.getStore("imap");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		Folder folder = store.getFolder(folderName); 
		folder.open(Folder.READ_WRITE); 
		// msgIndex is a 1-based sequence number, and getMessage throws IndexOutOfBoundsException
		// outside 1..getMessageCount().
		Message message = folder.getMessage(msgIndex);
		if (message != null) {
			message.setFlag(flag, true); 
		}
		// close(true) expunges, so with flag DELETED the message is removed from the server here,
		// along with any other message in the folder already marked DELETED.
		folder.close(true);
		store.close();
	}
	
	/**
	 * 设置邮件flag（根据uid）
	 * @param folderName
	 * @param msgUid
	 * @param flag
	 * @throws MessagingException
	 */
	public void setMessageFlagByUid(String folderName, long msgUid, Flags.Flag flag) throws MessagingException {
		// 获取IMAPStore对象，并设置访问服务器的用户信息(邮箱服务器、用户名、密码)
		IMAPStore store = (IMAPStore) session.getStore("imap");
	    store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
	    // 获取IMAPFolder对象，并打开该文件夹
	    IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
	    folder.open(Folder.READ_WRITE);
	    // getMessageByUID returns null for a UID not in the folder, so an unknown UID is ignored
	    // without error.
	    Message message = folder.getMessageByUID(msgUid);
	    if (message != null) {
	    	message.setFlag(flag, true);
	    }
	    
	    folder.close(true);
	    store.close();
	}
	
	/**
	 * 设置多封邮件flag（根据邮件序列号）
	 * @param folderName
	 * @param msgIndexs
	 * @param flag
	 * @throws MessagingException
	 */
	public void setMessagesFlag(String folderName, int[] msgIndexs, Flags.Flag flag) throws MessagingException {
		Store store = session.getStore("imap");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		Folder folder = store.getFolder(folderName); 
		folder.open(Folder.READ_WRITE); 
		// Every entry is a sequence number; the returned array matches msgIndexs one to one.
		Message[] messages = folder.getMessages(msgIndexs);
		for (Message message : messages) {
			message.setFlag(flag, true); 
		}
		folder.close(true);
		store.close();
	}
	
	/**
	 * 设置邮件flag，uid不连续
	 * @param folderName
	 * @param msgUids
	 * @param flag
	 * @throws MessagingException
	 */
	public void setMessagesFlagByUid(String folderName, long[] msgUids, Flags.Flag flag) throws MessagingException {
		IMAPStore store = (IMAPStore) session.getStore("imap");
	    store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
	    // 获取IMAPFolder对象，并打开该文件夹
	    IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
	    folder.open(Folder.READ_WRITE);
	    // The returned array runs parallel to msgUids, with null for each UID not present, hence
	    // the null check in the loop.
	    Message[] messages = folder.getMessagesByUID(msgUids);
	    for (Message message : messages) {
			if (message != null) {
				message.setFlag(flag, true);
			}
		}
	    
	    folder.close(true);
	    store.close();
	}
	
	public void markUnread(String folderName, int msgIndex) throws MessagingException {
		Store store = session.getStore("imap");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		Folder folder = store.getFolder(folderName);
		folder.open(Folder.READ_WRITE);
		Message message = folder.getMessage(msgIndex);
		// The flag change is sent only when SEEN is currently set; an already unread message is
		// left untouched.
		if (message.getFlags().contains(Flags.Flag.SEEN)) {
			message.setFlag(Flags.Flag.SEEN, false);
		}
		folder.close(true);
		store.close();
	}
	
	public void markUnreadByUid(String folderName, long msgUid) throws MessagingException {
		IMAPStore store = (IMAPStore) session.getStore("imap");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
	    IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
	    folder.open(Folder.READ_WRITE);
	    Message message = folder.getMessageByUID(msgUid);
	    if (message != null && message.getFlags().contains(Flags.Flag.SEEN)) {
	    	message.setFlag(Flags.Flag.SEEN, false);
	    }
	    folder.close(true);
	    store.close();
	}
	
	public void unflag(String folderName, int msgIndex) throws MessagingException {
		Store store = session.getStore("imap");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		Folder folder = store.getFolder(folderName);
		folder.open(Folder.READ_WRITE);
		Message message = folder.getMessage(msgIndex);
		// The FLAGGED flag is cleared only when it is present, the same way markUnread handles
		// SEEN.
		if (message.getFlags().contains(Flags.Flag.FLAGGED)) {
			message.setFlag(Flags.Flag.FLAGGED, false);
		}
		folder.close(true);
		store.close();
	}
	
	public void unflagByUid(String folderName, long msgUid) throws MessagingException {
		IMAPStore store = (IMAPStore) session.getStore("imap");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
	    IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
	    folder.open(Folder.READ_WRITE);
	    Message message = folder.getMessageByUID(msgUid);
	    if (message != null && message.getFlags().contains(Flags.Flag.FLAGGED)) {
	    	message.setFlag(Flags.Flag.FLAGGED, false);
	    }
	    folder.close(true);
	    store.close();
	}
	
	/**
	 * Keeps the non-null entries in their order, e.g. [m1, null, m3] becomes [m1, m3];
	 * getMessagesByUID leaves nulls for unknown UIDs, and fetch and copy calls are given only real
	 * messages.
	 */
	private Message[] withoutNulls(Message[] messages) {
		List<Message> list = new ArrayList<Message>();
		for (Message message : messages) {
			if (message != null) {
				list.add(message);
			}
		}
		return list.toArray(new Message[list.size()]);
	}
	
	/**
	 * StoreClosedException is rethrown so a lost connection reaches the caller; any other failure
	 * is logged and mapped to null, which looks the same as an unknown UID.
	 */
	private Message fetchMessageByUid(long msgUid, IMAPFolder folder) throws StoreClosedException {
	    Message message = null;
	    try {
	      message = folder.getMessageByUID(msgUid);
	    } catch (StoreClosedException e) {
	      throw e;
	    } catch (MessagingException e) {
	      LogUtils2.error("The messages could not be fetched from the server.", e.getMessage());
	      return null;
	    } catch (Exception e) {
	      LogUtils2.error("An unexpected error occurd. " + e.getClass().getSimpleName(),
	      Log.getStackTraceString(e));
	      return null;
	    }
	    return message;
	}
	
	/**
	 * 根据序号移动邮件
	 * @param fromFolder
	 * @param msgIndex
	 * @param toFolder
	 * @throws MessagingException
	 */
	public void moveMessage(String fromFolder, int msgIndex, String toFolder) throws MessagingException {
		Store store = session.getStore("imaps");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		Folder folder = store.getFolder(fromFolder);
		folder.open(Folder.READ_WRITE);
		// 目标文件夹存在则打开
        IMAPFolder targetFolder = (IMAPFolder) store.getFolder(toFolder);
        // copyMessages does not need the destination open, and it throws FolderNotFoundException
        // when the target is missing, before anything is flagged DELETED.
        if (targetFolder.exists()) {
        	targetFolder.open(Folder.READ_WRITE);
        }
        Message[] messages = folder.getMessages(new int[] {msgIndex});
        if (messages.length != 0) {
        	// A move is a copy followed by the DELETED flag; the source copy disappears only when
        	// close(true) expunges it, so a failure between the steps leaves the message in both
        	// folders.
        	folder.copyMessages(messages, targetFolder);
        	folder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
        }
        
        folder.close(true);
        store.close();
	}
	
	/**
	 * 根据uid移动邮件
	 * @param fromFolder
	 * @param msgUid
	 * @param toFolder
	 * @throws MessagingException
	 */
	public void moveMessageByUid(String fromFolder, long msgUid, String toFolder) throws MessagingException {
		IMAPStore store = (IMAPStore) session.getStore("imap");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
	    // 获取IMAPFolder对象，并打开该文件夹
	    IMAPFolder folder = (IMAPFolder) store.getFolder(fromFolder);
	    folder.open(Folder.READ_WRITE);
	    // 目标文件夹存在则打开
        IMAPFolder targetFolder = (IMAPFolder) store.getFolder(toFolder);
        if (targetFolder.exists()) {
        	targetFolder.open(Folder.READ_WRITE);
        }
	    
	    Message message = folder.getMessageByUID(msgUid);
	    // UIDs that are unknown, or whose messages were already expunged in this connection, are
	    // skipped.
	    if (message != null && !message.isExpunged()) {
	    	folder.copyMessages(new Message[]{message}, targetFolder);
	    	folder.setFlags(new Message[]{message}, new Flags(Flags.Flag.DELETED), true);
	    }
	    
	    folder.close(true);
	    store.close();
	}
	
	/**
	 * 移动邮件
	 * @param fromFolder
	 * @param msgIndexs
	 * @param toFolder
	 * @throws MessagingException
	 */
	public void moveMessages(String fromFolder, int[] msgIndexs, String toFolder) throws MessagingException {
		Store store = session.getStore("imap");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		Folder folder = store.getFolder(fromFolder); 
		folder.open(Folder.READ_WRITE);
		Folder targetFolder = store.getFolder(toFolder); 
		// Unlike moveMessage, the target is opened unconditionally, so a missing target folder
		// throws before any copy.
		targetFolder.open(Folder.READ_WRITE);
        Message[] messages = folder.getMessages(msgIndexs);
        if (messages.length != 0) {
        	folder.copyMessages(messages, targetFolder);
        	folder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
        }
        
        folder.close(true);
        store.close();
	}
	
	/**
	 * 移动邮件
	 * @param fromFolder
	 * @param msgUids
	 * @param toFolder
	 * @throws MessagingException
	 */
	public void moveMessagesByUid(String fromFolder, long[] msgUids, String toFolder) throws MessagingException {
		IMAPStore store = (IMAPStore) session.getStore("imap");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
	    // 获取IMAPFolder对象，并打开该文件夹
	    IMAPFolder folder = (IMAPFolder) store.getFolder(fromFolder);
	    folder.open(Folder.READ_WRITE);
	    Folder targetFolder = store.getFolder(toFolder);
		targetFolder.open(Folder.READ_WRITE);
	    
	    // Unknown UIDs are dropped first; if none exist, the array is empty and nothing is copied
	    // or flagged.
	    Message[] messages = withoutNulls(folder.getMessagesByUID(msgUids));
	    if (messages.length != 0) {
	    	folder.copyMessages(messages, targetFolder);
	    	folder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
	    }
	    
	    folder.close(true);
	    store.close();
	}
	
	/**
	 * 列出指定文件夹下的所有邮件UID
	 * @param folderName
	 * @return
	 * @throws Exception
	 */
	public List<Long> listUids(String folderName) throws Exception {
		Store store = session.getStore("imap");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
		folder.open(Folder.READ_WRITE);
		Message[] messages = folder.getMessages();
		//使用FetchProfile对象来提前把UID从邮件服务器上一次取回
		FetchProfile profile = new FetchProfile();
		profile.add(UIDFolder.FetchProfileItem.UID);
		// Prefetching the UIDs of all messages in one FETCH lets each getUID in the loop be
		// answered from cache instead of a round-trip per message.
		folder.fetch(messages, profile);
		List<Long> msgUids = new ArrayList<Long>();
		// The list follows sequence-number order, which under IMAP is also ascending UID order.
		for (int i = 0; i < messages.length; i++) {
			Message message = messages[i];
			long msgUid = folder.getUID(message); 
			msgUids.add(new Long(msgUid));
		}
		folder.close(true);
		store.close();
		return msgUids;
	}
	
	/**
	 * 列出指定文件夹下的所有邮件UID和日期
	 * @param folderName
	 * @return
	 * @throws Exception
	 */
	public List<UIDInfo> listUidInfos(String folderName) throws Exception {
		Store store = session.getStore("imap");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
		folder.open(Folder.READ_WRITE);
		Message[] messages = folder.getMessages();
		//使用FetchProfile对象来提前把UID从邮件服务器上一次取回
		FetchProfile profile = new FetchProfile();
		profile.add(UIDFolder.FetchProfileItem.UID);
		folder.fetch(messages, profile);
		List<UIDInfo> msgUids = new ArrayList<UIDInfo>();
		for (int i = 0; i < messages.length; i++) {
			Message message = messages[i];
			long msgUid = folder.getUID(message); 
			UIDInfo uidInfo = new UIDInfo();
			uidInfo.setMsgUid(msgUid);
			// The profile prefetches only UIDs; the received date is loaded by getReceivedDate and
			// may be null if the server gives none.
			uidInfo.setDate(message.getReceivedDate());
			msgUids.add(uidInfo);
		}
		folder.close(true);
		store.close();
		return msgUids;
	}
	
	/**
	 * 根据uid批量获取邮件详情
	 * @param folderName
	 * @param msgUids
	 * @return
	 */
	public List<MailParser> fetchMailsByUid(String folderName, long[] msgUids) {
		// 获取IMAPStore对象，并设置访问服务器的用户信息(邮箱服务器、用户名、密码)
		Message[] messages = new Message[0];
		// mails stays null unless the folder opened and holds messages, so the caller gets null
		// for an empty folder or a failed connection, and a list, possibly empty, otherwise.
		List<MailParser> mails = null;
		IMAPFolder folder = null;
		// 如果登录用户为outlook，连接时不指定服务器地址
		if (AppConfig.imapInfo.getLoginName().contains(MailboxType.OUTLOOK.toString())) {
			try {
				IMAPStore store = (IMAPStore) session.getStore("imap");
				// With no host argument, connect takes the host from the session's properties.
				store.connect(AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
				folder = (IMAPFolder) store.getFolder(folderName);
				folder.open(Folder.READ_ONLY);
				// 如果没有邮件，直接返回空
				if (folder.getMessageCount() == 0) {
					folder.close(false);
					store.close();
					return null;
				}
				mails = new ArrayList<MailParser>();
				messages = fetchMessagesByUid(msgUids, folder);
			} catch (Exception e) {
				LogUtils2.error(TAG, Log.getStackTraceString(e));
			}
		} else {
			try {
				IMAPStore store = (IMAPStore) session.getStore("imap");
				store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
				folder = (IMAPFolder) store.getFolder(folderName);
				folder.open(Folder.READ_ONLY);
				// 如果没有邮件，直接返回空
				if (folder.getMessageCount() == 0) {
					folder.close(false);
					store.close();
					return null;
				}
				mails = new ArrayList<MailParser>();
				messages = fetchMessagesByUid(msgUids, folder);
			} catch (Exception e) {
				LogUtils2.error(TAG, Log.getStackTraceString(e));
			}
		}
		LogUtils2.debug(TAG, "getServerMsgSize=== " + messages.length);
		if (messages != null && messages.length > 0) {
			FetchProfile profile = new FetchProfile();
			profile.add(FetchProfile.Item.ENVELOPE);//FetchProfile对象来提前把ENVELOPE信息从邮件服务器上一次取回
			try {
				// Envelopes are prefetched only for non-null messages, but the loop walks the
				// original array so that messages[i] still pairs with msgUids[i]; UIDs {10, 11,
				// 12} with 11 missing give [m10, null, m12] and parsers for 10 and 12.
				folder.fetch(withoutNulls(messages), profile);
				for (int i = 0; i < messages.length; i++) {
					if (messages[i] == null) {
						continue;
					}
					MimeMessage message = (MimeMessage) messages[i];
					String msgUid = String.valueOf(msgUids[i]);
					MailParser pmmail = new MailParser(message, msgUid);
					mails.add(pmmail);
				}
			} catch (MessagingException e) {
				LogUtils2.error(TAG, Log.getStackTraceString(e));
			}
		}

		return mails;
	}
	
	/**
	 * 根据UID批量获取邮件
	 * @param msgUids
	 * @param folder
	 * @return
	 * @throws StoreClosedException
	 */
	private Message[] fetchMessagesByUid(long[] msgUids, IMAPFolder folder) throws StoreClosedException {
	    // Starts empty so that any failure other than a closed store returns an empty array rather
	    // than null.
	    Message[] messages = new Message[0];
	    try {
	      messages = folder.getMessagesByUID(msgUids);
	    } catch (StoreClosedException e) {
	      throw e;
	    } catch (MessagingException e) {
	      LogUtils2.error("The messages could not be fetched from the server.", e.getMessage());
	      return messages;
	    } catch (Exception e) {
	      LogUtils2.error("An unexpected error occurd. " + e.getClass().getSimpleName(),
	      Log.getStackTraceString(e));
	      return messages;
	    }
	    return messages;
	}
	
	/**
	 * 获取邮件的UID
	 * @param msg
	 * @param folder
	 * @return
	 * @throws StoreClosedException
	 */
	private long getUid(Message msg, IMAPFolder folder) throws StoreClosedException {
	    // Returns 0 when the UID cannot be read; IMAP UIDs are nonzero, so 0 cannot be mistaken
	    // for a real message.
	    long messageUid = 0L;
	    try {
	      messageUid = folder.getUID(msg);
	    } catch (StoreClosedException e) {
	      throw e;
	    } catch (MessagingException e) {
	      LogUtils2.error("The messages could not be fetched from the server.", e.getMessage());
	      return messageUid;
	    } catch (Exception e) {
	      LogUtils2.error("An unexpected error occurd. " + e.getClass().getSimpleName(),
	      Log.getStackTraceString(e));
	      return messageUid;
	    }
	    return messageUid;
	}
	
	/**
	 * 根据uid间隔获取邮件
	 * @param minUid
	 * @param maxUid
	 * @param folder
	 * @return
	 * @throws StoreClosedException
	 */
	private Message[] fetchMessagesByUidRange(long minUid, long maxUid, IMAPFolder folder) throws StoreClosedException {
	    Message[] messages = new Message[0];
	    try {
	      // Both bounds are inclusive, and passing UIDFolder.LASTUID as maxUid reaches the newest
	      // message.
	      messages = folder.getMessagesByUID(minUid, maxUid);
	    } catch (StoreClosedException e) {
	      throw e;
	    } catch (MessagingException e) {
	      LogUtils2.error("The messages could not be fetched from the server.", e.getMessage());
	      return messages;
	    } catch (Exception e) {
	      LogUtils2.error("An unexpected error occurd. " + e.getClass().getSimpleName(),
	      Log.getStackTraceString(e));
	      return messages;
	    }
	    return messages;
	}
	
	/**
	 * 根据uid获邮件内容
	 * @param folderName
	 * @param msgUid
	 * @return
	 * @throws Exception
	 */
	public MailParser fetchMailDetails(String folderName, long msgUid) throws Exception {
		// 获取IMAPStore对象，并设置访问服务器的用户信息(邮箱服务器、用户名、密码)
		IMAPStore store = (IMAPStore) session.getStore("imap");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		// 获取IMAPFolder对象，并打开该文件夹
		IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
		folder.open(Folder.READ_ONLY);
		// 有选择性的获取邮件
		Message message = folder.getMessageByUID(msgUid);
		// CONTENT_INFO prefetches content type, disposition, description, size and line count;
		// bodies are still loaded on demand.
		FetchProfile profile = new FetchProfile();
		// 设置FetchProfile参数，有选择性的获取邮件
		profile.add(FetchProfile.Item.CONTENT_INFO);
		Message[] messages = new Message[1];
		messages[0] = message;
		if (message == null) {
			folder.close(true);
			store.close();
			return null;
		}
		folder.fetch(messages, profile);
		MimeMessage msg = (MimeMessage) messages[0];
		// The returned parser carries an empty UID string, so a caller that needs the UID must
		// keep msgUid itself.
		String msgUidStr = "";
		MailParser pmmail = new MailParser(msg, msgUidStr);
		// Left open: the caller reads the mail, then closes it (MailParser.close).
		return pmmail;
	}
	
	/**
	 * Wraps each existing message for the given UIDs in a MailParser, with content info
	 * prefetched, and logs each parser's isReply result.
	 */
	public List<MailParser> fetchMailsCheckReply(String folderName, long[] msgUids) throws Exception {
		List<MailParser> mails = new ArrayList<MailParser>();
		// 获取IMAPStore对象，并设置访问服务器的用户信息(邮箱服务器、用户名、密码)
		IMAPStore store = (IMAPStore) session.getStore("imap");
		store.connect(AppConfig.imapInfo.getServerName(), AppConfig.imapInfo.getLoginName(), AppConfig.imapInfo.getPassword());
		// 获取IMAPFolder对象，并打开该文件夹
		IMAPFolder folder = (IMAPFolder) store.getFolder(folderName);
		folder.open(Folder.READ_ONLY);
		// 有选择性的获取邮件
		Message[] messages = withoutNulls(folder.getMessagesByUID(msgUids));
		FetchProfile profile = new FetchProfile();
		// 设置FetchProfile参数，有选择性的获取邮件
		profile.add(FetchProfile.Item.CONTENT_INFO);
		folder.fetch(messages, profile);
		LogUtils2.debug("receive_msg", "start---for");
		if (messages != null && messages.length > 0) {
			for (Message message : messages) {
				// The UID is read from the folder because withoutNulls has shifted positions, so
				// msgUids[i] would no longer match the message at i.
				String msgUid = String.valueOf(folder.getUID(message));
				MailParser pmmail = new MailParser((MimeMessage) message, msgUid);
				LogUtils2.error(TAG, String.valueOf(pmmail.isReply()));
				mails.add(pmmail);
			}
		}
		if (messages == null) {
			folder.close(true);
			store.close();
			return null;
		}
		// Left open for the caller to read the mails and then close them (MailParser.close).
		if (mails.isEmpty()) {
			// The connection is closed here only for an empty result.
			folder.close(false);
			store.close();
		}
		return mails;
	}
	
}
