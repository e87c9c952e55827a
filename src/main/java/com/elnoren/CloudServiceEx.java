/*
 * Runs note, bookmark and sharing sync jobs for incoming intents when the cloud settings report
 * getIsGyCloud(); otherwise the parent service handles the intent. onHandleIntent copies the
 * intent extras into the inherited fields ssid, userName, extraPath, bookType, userRootDir and
 * database, then picks a job by its operation code, so each private method relies on those fields
 * being set first. Each job builds a CloudClient2 and talks to URLs built by
 * application.cloudSets. It records the returned revision, MD5 or share flag in a local table
 * keyed by ssid and user name, and reports back by broadcasting
 * android.intent.action.CLOUD_NOTIFY.
 */
package com.elnoren;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.core.util.StringUtil;
import com.elnoren.document.CloudResult;
import com.elnoren.util.CloudClient2;
import com.elnoren.util.UserDataDbHelper;

import java.io.File;

/*******************************************************************************
 * 后台上传下载服务
 ******************************************************************************/

public class CloudServiceEx extends CloudService {
	
	/**
	 * Used both as the log tag and as the name handed to the parent constructor.
	 */
	static final String TAG2 = "CloudServiceEx";

	public CloudServiceEx() {
		super(TAG2);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG2, "onCreate");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG2, "onDestroy");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so binding yields no interface; jobs are driven by started intents.
		return null;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
	  // When getIsGyCloud() is false, the whole intent is handed to the parent implementation and
	  // none of the code below runs.
	  if (!application.cloudSets.getIsGyCloud()) {
	    super.onHandleIntent(intent);
	    return;
	  }
		// Any exception from a job is caught and printed at the end, which also skips every later
		// step of that intent, such as the bookmark step after a failed note step, or the database
		// close.
		try {
			// 获取所有的参数值
			boolean isRead      = intent.getBooleanExtra("extra_read", false);
			// extra_read chooses which extra carries the user name, and below it makes each note
			// and bookmark step run regardless of the cloudNote and cloudBookMark settings.
			if (isRead) {
				userName 		=	intent.getStringExtra("extra_user_name");
			} else {
				userName		=	intent.getStringExtra("user_name");
			}
			// extraPath is the encoded user name that the URL builders receive, so it must be set
			// before any job runs.
			extraPath			=	StringUtil.encode(userName);
			ssid				=	intent.getStringExtra("ssid");
			// bookType defaults to -1 when absent, which takes the single-file branches below.
			bookType			=	intent.getIntExtra("book_type", -1);
			userRootDir			=	intent.getStringExtra("user_root_dir");
			// Unknown operation codes, including the default 0, match no branch and do nothing.
			int operartion		=	intent.getIntExtra("operation", 0);
			int upNote			=	intent.getIntExtra("up_note", 0);
			int upBookmark		=	intent.getIntExtra("up_bookmark", 0);
			// Each table query or write below is guarded by a null check on database, so with no
			// database the network calls still run but nothing is recorded.
			database 			= 	UserDataDbHelper.getDatabase();
			if (operartion == 1) {
				// 下载记录
				if (isRead || application.cloudSets.cloudNote == 1) {
					// Book types 51, 2 and 100 use the two-part note layout (ssid.ann plus
					// ssid_txt.ann); any other type, for example 5, downloads a single file.
					if (bookType == 51 || bookType == 2 || bookType == 100) {
						downloadNote(true);
					} else {
						downloadNote(false);
					}
				}
				// Bookmarks are handled after notes, under their own setting check.
				if (isRead || application.cloudSets.cloudBookMark == 1) {
					downloadBookmarks();
				}
			} else if (operartion == 2) {
				// 上传笔记和书签
				if (isRead || application.cloudSets.cloudNote == 1) {
					// For two-part types, either up_note or up_oldnote set to 1 triggers
					// uploadNote; for example, up_note 0 with up_oldnote 1 still uploads. Other
					// types need up_note 1 and go through uploadNoteFile.
					if (bookType == 51 || bookType == 2 || bookType == 100) {
						int upOldNote 	= intent.getIntExtra("up_oldnote", 0);
						if (upNote == 1 || upOldNote == 1) {
							uploadNote();
						}
					} else if (upNote == 1) {
						uploadNoteFile();
					}
				}
				
				if (isRead || application.cloudSets.cloudBookMark == 1) {
					// Bookmarks upload only when up_bookmark is 1, on top of the setting check.
					if (upBookmark == 1) {
						uploadBookmarks();
					}
				}
				
			} else if (operartion == 3) {
				// 只上传笔记
				if (isRead || application.cloudSets.cloudNote == 1) {
					// Same note rules as operation 2, but bookmarks are not touched.
					if (bookType == 51 || bookType == 2 || bookType == 100) {
						int upOldNote 	= intent.getIntExtra("up_oldnote", 0);
						if (upNote == 1 || upOldNote == 1) {
							uploadNote();
						}
					} else if (upNote == 1) {
						uploadNoteFile();
					}
				}
				
			} else if (operartion == 4) {
				// The share jobs 4, 5 and 7 ignore isRead and the note and bookmark settings.
				queryShareList(0);
			} else if (operartion == 5) {
				// share carries the status to send to the server; it defaults to 0.
				int shareStatus = intent.getIntExtra("share", 0);
				updateShare(shareStatus, 0);
			} else if (operartion == 6) {
				String shareDir = intent.getStringExtra("share_dir");
				String queryUserName = intent.getStringExtra("query_user_name");
				// Shared notes follow the same two-part book-type rule as downloadNote.
				if (bookType == 51 || bookType == 2 || bookType == 100) {
					downloadSharedNote(shareDir, queryUserName, true);
				} else {
					downloadSharedNote(shareDir, queryUserName, false);
				}
			} else if (operartion == 7) {
				queryShareStatus(0);
			}
			// The database is closed only after a read-mode upload; every other path leaves it
			// open.
			if (isRead && operartion == 2) {
				UserDataDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载共享笔记
	 */
	private int downloadSharedNote(String shareDir, String queryUserName, boolean downloadEx) {
		String main_file_path = null;
		String main_ex_file_path = null;
		CloudClient2 cloudClient = new CloudClient2();
		String extra = StringUtil.encode(queryUserName);
		// Both paths start equal. In two-part mode the extension download is written to
		// ssid_user.ann and the main download is redirected to ssid_user_txt.ann, the same swap
		// downloadNote makes.
		String oldFilePath = shareDir + "/" + ssid + "_" + queryUserName + ".ann";
		String filePath = shareDir + "/" + ssid + "_" + queryUserName + ".ann";
		CloudResult cloudResultex = null;
		if (downloadEx) {
			cloudResultex = cloudClient.downloadSharedFile(application.cloudSets.getDownloadSharedNoteUrlex(extra, ssid), oldFilePath, application.cloudSets.getIsGyCloud());
			main_ex_file_path = shareDir + "/" + ssid + "_" + queryUserName + "_txt.ann";
			filePath = main_ex_file_path;
		}
		// The main download runs whether or not the extension download succeeded.
		CloudResult result = cloudClient.downloadSharedFile(application.cloudSets.getDownloadSharedNoteUrl(extra, ssid), filePath, application.cloudSets.getIsGyCloud());
		main_file_path = filePath;
		
		// Nothing is written to the database for shared notes; success is reported only by a
		// broadcast carrying dshare 1 and no cloud_notify_type extra.
		if (result.result == 0 && result.resultCode == 1) {
			if (result.sendBroadcast == 1) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				intent.putExtra("note_file", main_file_path);				// 主注释路径，如果有扩展注释，表明要进行合并
				// 共享注释
				intent.putExtra("dshare", 1);		// 共享笔记
				// note_ex_file is added only when the extension download also succeeded and asked
				// for a broadcast.
				if (cloudResultex != null && cloudResultex.sendBroadcast == 1
						&& cloudResultex.result == 0 && cloudResultex.resultCode == 1) {
					intent.putExtra("note_ex_file", oldFilePath);			// 需要通知ui执行合并操作
				}
				// 下载主注释完成
				sendBroadcast(intent);
			}
		}
		// Always returns 0, and onHandleIntent ignores the value.
		return 0;
	}
	
	/**
	 * 上传笔记，笔记分为ssid_txt.ann和ssid.ann两个部分
	 */
	private int uploadNote() {
		CloudClient2 cloudClient = new CloudClient2();
		String lastUploadMD5 = null;
		
		// The two files are uploaded independently: each file's MD5 goes to a query URL first, and
		// the upload runs only when that query returns 1.
		String oldFilePath = userRootDir + "/note/" + ssid + "_txt.ann";
		String mainFilePath = userRootDir + "/note/" + ssid + ".ann";
		File oldFile = new File(oldFilePath);
		File mainFile = new File(mainFilePath);
		CloudResult result = null;
		// A missing file is skipped; if neither file exists, result stays null and no revision is
		// saved.
		if (oldFile.exists()) {
			oldFilePath = oldFile.getAbsolutePath();
			lastUploadMD5 = cloudClient.getFileMd5(oldFilePath);
			// 先查询是否存在重复的记录
			String queryUrl = application.cloudSets.getQueryNoteUrl(extraPath, ssid, lastUploadMD5);
			int queryResult = cloudClient.queryUploadStatus(queryUrl, application.cloudSets.getIsGyCloud());
			if (queryResult == 1) {
				// 上传注释文件
				result = cloudClient.uploadFile(application.cloudSets.getUploadNoteUrl(extraPath, ssid, lastUploadMD5), oldFilePath, application.cloudSets.getIsGyCloud());
			}
		}
		if (mainFile.exists()) {
			mainFilePath = mainFile.getAbsolutePath();
			lastUploadMD5 = cloudClient.getFileMd5(mainFilePath);
			// 先查询是否存在重复的记录
			String queryUrlex = application.cloudSets.getQueryNoteUrlex(extraPath, ssid, lastUploadMD5);
			int queryResultex = cloudClient.queryUploadStatus(queryUrlex, application.cloudSets.getIsGyCloud());
			// If both files upload, result is overwritten here, so only this second upload's
			// revision decides whether saveNoteRevision runs.
			if (queryResultex == 1) {
				// 上传注释文件
				result = cloudClient.uploadFile(application.cloudSets.getUploadNoteUrlex(extraPath, ssid, lastUploadMD5), mainFilePath, application.cloudSets.getIsGyCloud());
			}
		}
		if (result != null) {
			if (result.result == 0 && result.resultCode == 1) {
				if (result.newRevision > 0) {
					// 保存注释的最新修改版本
					saveNoteRevision(result);
				}
			}
		}
		return 0;
	}
	
	/**
	 * Upserts note_cloud_log for the current ssid and user name. It inserts revision and time when
	 * no row matches, otherwise updates those two columns, leaving last_update_md5 untouched. It
	 * does nothing when database is null.
	 */
	private void saveNoteRevision(CloudResult result) {
		// 保存最新修改版本至数据库
		if (database != null) {
			// 建立数据库中的修改记录
			ContentValues contentValues3;
			long timeoflast = System.currentTimeMillis();
			String sqlA = "ssid=? and user_name=?";
			// String.valueOf turns a null ssid or userName into the text "null" instead of failing
			// the argument bind.
			String[] sqlArgs = new String[] { String.valueOf(ssid), String.valueOf(userName) };
			Cursor cursorA = database.query("note_cloud_log",
					null, sqlA, sqlArgs, null, null, null);
			// A count of 0 means no row yet; the cursor stays open through the write and is closed
			// after either branch.
			if (cursorA.getCount() <= 0) {
				contentValues3 = new ContentValues();
				contentValues3.put("ssid", ssid);
				contentValues3.put("user_name", userName);
				contentValues3.put("revision", result.newRevision);
				contentValues3.put("update_time", timeoflast);
				// 插入一条新的记录
				database.insert("note_cloud_log", null, contentValues3);
			} else {
				// 更新已经存在的记录
				contentValues3 = new ContentValues();
				contentValues3.put("revision", result.newRevision);
				contentValues3.put("update_time", timeoflast);
				database.update("note_cloud_log", contentValues3, sqlA, sqlArgs);
			}
			cursorA.close();
		}
	}
	
	/**
	 * 上传笔记，笔记路径为user_root/note/ssid.ann
	 */
	private int uploadNoteFile() {
		CloudClient2 cloudClient = new CloudClient2();
		String lastUploadMD5 = null;
		
		String filePath = userRootDir + "/note/" + ssid + ".ann";
		File mainFile = new File(filePath);
		if (mainFile.exists()) {
			filePath = mainFile.getAbsolutePath();
			lastUploadMD5 = cloudClient.getFileMd5(filePath);
			// 先查询是否存在重复的记录
			String queryUrlex = application.cloudSets.getQueryNoteUrl(extraPath, ssid, lastUploadMD5);
			int queryResultex = cloudClient.queryUploadStatus(queryUrlex, application.cloudSets.getIsGyCloud());
			if (queryResultex == 1) {
				// 上传注释文件
				CloudResult result = cloudClient.uploadFile(application.cloudSets.getUploadNoteUrl(extraPath, ssid, lastUploadMD5), filePath, application.cloudSets.getIsGyCloud());
				if (result.result == 0 && result.resultCode == 1) {
					if (result.newRevision > 0) {
						// 保存注释的最新修改版本
						saveNoteRevision(result);
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * 上传书签
	 */
	private int uploadBookmarks() {
		CloudClient2 cloudClient = new CloudClient2();
		String lastUploadMD5 = null;
		
		// Bookmark data is built from the database for this ssid and hashed with getContentMd5
		// rather than getFileMd5.
		String filePath = cloudClient.getBookmarkData(database, ssid);
		lastUploadMD5 = cloudClient.getContentMd5(filePath);
		
		// 先查询是否存在重复的记录
		String queryUrl = application.cloudSets.getQueryBookMarkUrl(extraPath, ssid, lastUploadMD5);
		// This query passes true directly, where the other calls pass getIsGyCloud().
		int queryResult = cloudClient.queryUploadStatus(queryUrl, true);
		if (queryResult == 1) {
			// 上传书签
			CloudResult result = cloudClient.uploadContent(application.cloudSets.getUploadBookMarkUrl(extraPath, ssid, lastUploadMD5), filePath, userName + "_" + ssid + ".bm", application.cloudSets.getIsGyCloud());
			if (result.result == 0 && result.resultCode == 1) {
				// The revision bookkeeping mirrors saveNoteRevision but targets
				// book_mark_cloud_log.
				if (result.newRevision > 0 && database != null) {
					// 保存最新修改版本至数据库
					ContentValues contentValues2;
					long timeoflast = System.currentTimeMillis();
					String sqlA = "ssid=? and user_name=?";
					String[] sqlArgs = new String[] { String.valueOf(ssid), String.valueOf(userName) };
					Cursor cursorA = database.query("book_mark_cloud_log",
							null, sqlA, sqlArgs, null, null, null);
					if (cursorA.getCount() <= 0) {
						contentValues2 = new ContentValues();
						contentValues2.put("ssid", ssid);
						contentValues2.put("user_name", userName);
						contentValues2.put("revision", result.newRevision);
						contentValues2.put("update_time", timeoflast);
						// 插入一条新的记录
						database.insert("book_mark_cloud_log", null, contentValues2);
					} else {
						// 更新已经存在的记录
						contentValues2 = new ContentValues();
						contentValues2.put("revision", result.newRevision);
						contentValues2.put("update_time", timeoflast);
						database.update("book_mark_cloud_log", contentValues2, sqlA, sqlArgs);
					}
					cursorA.close();
				}
			}
		}
		return 0;
	}
	
	/**
	 * 查询共享列表
	 */
	private int queryShareList(int syncSwitch) {
		CloudClient2 cloudClient = new CloudClient2();
		
		// The request URL depends only on ssid, not on the user.
		String oldFilePath = application.cloudSets.getQuerySharedUrl(ssid);
		CloudResult result = cloudClient.queryShareList(oldFilePath, application.cloudSets.getIsGyCloud());
		
		// On success the raw result.content is broadcast as share_list with notify type 2; nothing
		// is stored locally.
		if (result.result == 0 && result.resultCode == 1) {
			if (result.sendBroadcast == 1) {
				// 查询共享列表之后发送通知
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				intent.putExtra("cloud_notify_type", 2);
				intent.putExtra("share_list", result.content);
				sendBroadcast(intent);
			}
		}
		return 0;
	}
	
	/**
	 * 查询分享状态
	 * @param syncSwitch 未使用
	 */
	private int queryShareStatus(int syncSwitch) {
		CloudClient2 cloudClient = new CloudClient2();
		// The status query is keyed by the encoded user name and ssid.
		CloudResult result = cloudClient.queryUserShare(application.cloudSets.getQueryUserSharedUrl(extraPath, ssid), application.cloudSets.getIsGyCloud());
		
		// Each successful query updates the existing share_records row, or inserts one when none
		// exists yet.
		if (result.result == 0 && result.resultCode == 1) {
			// 存储分享状态
			
			if (result.sendBroadcast == 1) {
				// 查询分享状态之后发送通知
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				intent.putExtra("cloud_notify_type", 5);
				intent.putExtra("share_status", result.share_status);
				sendBroadcast(intent);
			}
			
			if (database != null) {
				long timeoflast = System.currentTimeMillis();
				String sqlA = "ssid=? and user_name=?";
				String[] sqlArgs = new String[] { String.valueOf(ssid), String.valueOf(userName) };
				Cursor cursorA = database.query("share_records",
						null, sqlA, sqlArgs, null, null, null);
				// The cursor is closed right after counting, so the write below runs without an
				// open cursor.
				boolean hasRecord = cursorA.getCount() > 0;
				cursorA.close();
				ContentValues contentValues2 = new ContentValues();
				if (hasRecord) {
					// 更新已经存在的记录
					contentValues2.put("share", result.share_status);
					contentValues2.put("update_time", timeoflast);
					database.update("share_records", contentValues2, sqlA, sqlArgs);
				} else {
					contentValues2.put("ssid", ssid);
					contentValues2.put("user_name", userName);
					contentValues2.put("share", result.share_status);
					contentValues2.put("data_type", 0);
					contentValues2.put("update_time", timeoflast);
					// 插入一条新的记录
					database.insert("share_records", null, contentValues2);
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * 更新共享状态
	 * @param sharedStatus 需要更新的共享状态
	 * @param updateSharedStatus 未使用
	 * @return 出错代码
	 */
	private int updateShare(int sharedStatus, int updateSharedStatus) {
		CloudClient2 cloudClient = new CloudClient2();
		// The server request is made first; the existing-row check below runs whether or not it
		// succeeded.
		CloudResult result = cloudClient.updateShare(application.cloudSets.getUpdateSharedUrl(extraPath, ssid, sharedStatus), application.cloudSets.getIsGyCloud());
		// hasChange stays true when database is null or a row exists, and becomes false only when
		// the query finds no row; it selects update versus insert below.
		boolean hasChange = true;
		String sqlA = "ssid=? and user_name=?";
		String[] sqlArgs = new String[] { String.valueOf(ssid), String.valueOf(userName) };
		if (database != null) {
			Cursor cursorA = database.query("share_records",
					null, sqlA, sqlArgs, null, null, null);
			if (cursorA.getCount() > 0) {
				cursorA.moveToFirst();
			} else {
				hasChange = false;
			}
			cursorA.close();
		}
		
		// The local record is written only when resultCode is 1; if the server refused, the
		// broadcast sends type 4 instead of type 3.
		if (result.result == 0) {
			// 更新本地数据库中的记录
			if (database != null && result.resultCode == 1) {
				// 建立数据库中的修改记录
				ContentValues contentValues2;
				long timeoflast = System.currentTimeMillis();
				
				// A new row stores data_type 0 along with the status just sent.
				if (!hasChange) {
					contentValues2 = new ContentValues();
					contentValues2.put("ssid", ssid);
					contentValues2.put("user_name", userName);
					contentValues2.put("share", sharedStatus);
					contentValues2.put("data_type", 0);
					contentValues2.put("update_time", timeoflast);
					// 插入一条新的记录
					database.insert("share_records", null, contentValues2);
				} else {
					// 更新已经存在的记录
					contentValues2 = new ContentValues();
					contentValues2.put("share", sharedStatus);
					contentValues2.put("update_time", timeoflast);
					database.update("share_records", contentValues2, sqlA, sqlArgs);
				}
			}
			
			// A resultCode other than 0 or 1 sends no broadcast, even when one is requested.
			if (result.sendBroadcast == 1) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				if (result.resultCode == 1) {
					intent.putExtra("cloud_notify_type", 3);
					intent.putExtra("share", sharedStatus);
					sendBroadcast(intent);
				} else if (result.resultCode == 0) {
					// 警告。更新失败
					intent.putExtra("cloud_notify_type", 4);
					sendBroadcast(intent);
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * 下载笔记
	 */
	private int downloadNote(boolean downloadEx) {
		CloudClient2 cloudClient = new CloudClient2();
		String lastUploadMD5 = null;
		// noteRevision stays 0 when there is no database or no row, and the download URLs receive
		// it as the known revision.
		int noteRevision = 0;
		// 获取用户的信息
		String sqlA = "ssid=? and user_name=?";
		String[] sqlArgs = new String[] { String.valueOf(ssid), String.valueOf(userName) };
		// hasChange false means no note_cloud_log row exists, so the success path inserts instead
		// of updating.
		boolean hasChange = true;
		if (database != null) {
			Cursor cursorA = database.query("note_cloud_log",
					null, sqlA, sqlArgs, null, null, null);
			if (cursorA.getCount() > 0) {
				cursorA.moveToFirst();
				noteRevision = cursorA.getInt(cursorA.getColumnIndex("revision"));
			} else {
				hasChange = false;
			}
			cursorA.close();
		}
		
		String oldFilePath = userRootDir + "/note/" + ssid + ".ann";
		File oldFile = new File(oldFilePath);
		String filePath = oldFilePath;
		CloudResult cloudResultex = null;
		// In two-part mode the extension request downloads into ssid.ann, then filePath moves to
		// ssid_txt.ann for the main request; otherwise the main request targets ssid.ann.
		if (downloadEx) {
			// An empty MD5 is sent when the local file does not exist.
			lastUploadMD5 = "";
			if (oldFile.exists()) {
				oldFilePath = oldFile.getAbsolutePath();
				lastUploadMD5 = cloudClient.getFileMd5(oldFilePath);
			}
			cloudResultex = cloudClient.downloadFile(application.cloudSets.getDownloadUrlex(extraPath, ssid, lastUploadMD5, noteRevision), oldFile.getAbsolutePath(), application.cloudSets.getIsGyCloud());
			filePath = userRootDir + "/note/" + ssid + "_txt.ann";
		}
		
		File file = new File(filePath);
		// The MD5 is reset so the main request sends the hash of its own target file, or an empty
		// one when that file is absent.
		lastUploadMD5 = "";
		if (file.exists()) {
			filePath = file.getAbsolutePath();
			lastUploadMD5 = cloudClient.getFileMd5(filePath);
		}
		CloudResult result = cloudClient.downloadFile(application.cloudSets.getDownloadUrl(extraPath, ssid, lastUploadMD5, noteRevision), file.getAbsolutePath(), application.cloudSets.getIsGyCloud());
		
		if (result.result == 0 && result.resultCode == 1) {
			// 保存最新修改值至数据库
			filePath = file.getAbsolutePath();
			if (database != null) {
				// 建立数据库中的修改记录
				ContentValues contentValues;
				long timeoflast = System.currentTimeMillis();
				// The MD5 is recomputed from the file just downloaded, so the stored
				// last_update_md5 matches the new content.
				String newMd5 = cloudClient.getFileMd5(filePath);
				if (!hasChange) {
					contentValues = new ContentValues();
					contentValues.put("ssid", ssid);
					contentValues.put("user_name", userName);
					contentValues.put("revision", result.newRevision);
					contentValues.put("last_update_md5", newMd5);
					contentValues.put("update_time", timeoflast);
					// 插入一条新的记录
					database.insert("note_cloud_log", null, contentValues);
				} else {
					// 更新已经存在的记录
					contentValues = new ContentValues();
					contentValues.put("revision", result.newRevision);
					contentValues.put("last_update_md5", newMd5);
					contentValues.put("update_time", timeoflast);
					database.update("note_cloud_log", contentValues,
							sqlA, sqlArgs);
				}
			}
			if (result.sendBroadcast == 1) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				intent.putExtra("note_file", filePath);				// 主注释路径，如果有扩展注释，表明要进行合并
				// The merge hint is attached under the same conditions as in downloadSharedNote.
				if (cloudResultex != null && cloudResultex.sendBroadcast == 1
						&& cloudResultex.result == 0 && cloudResultex.resultCode == 1) {
					intent.putExtra("note_ex_file", oldFile.getAbsolutePath());			// 需要通知ui执行合并操作
				}
				// 下载主注释完成
				sendBroadcast(intent);
			}
		}
		return 0;
	}
	
	/**
	 * 下载书签
	 */
	private int downloadBookmarks() {
		CloudClient2 cloudClient = new CloudClient2();
		String lastUploadMD5 = null;
		int bookmarkRevision = 0;
		// 获取用户的信息
		String localFilePath = cloudClient.getBookmarkData(database, ssid);
		lastUploadMD5 = cloudClient.getContentMd5(localFilePath);
		
		String sqlA = "ssid=? and user_name=?";
		String[] sqlArgs = new String[] { String.valueOf(ssid), String.valueOf(userName) };
		boolean hasChange = true;
		if (database != null) {
			Cursor cursorA = database.query("book_mark_cloud_log",
					null, sqlA, sqlArgs, null, null, null);
			if (cursorA.getCount() > 0) {
				cursorA.moveToFirst();
				bookmarkRevision = cursorA.getInt(cursorA.getColumnIndex("revision"));
			} else {
				hasChange = false;
			}
			cursorA.close();
		}
		
		String bookMarkUrl = application.cloudSets.getDownloadBookMarkUrl(extraPath, ssid, lastUploadMD5, bookmarkRevision);
		CloudResult cloudResult = cloudClient.downloadContent(bookMarkUrl, application.cloudSets.getIsGyCloud());
		
		// A result of 0 with a resultCode other than 1 changes nothing locally but can still
		// trigger the type 1 broadcast.
		if (cloudResult.result == 0) {
			if (database != null) {
				if (cloudResult.resultCode == 1) {
					// 将返回的改动值写入到数据库之中
					importBookmarks(ssid, database, cloudResult.content);
					String contentMd5 = cloudClient.getContentMd5(cloudResult.content);
					// 保存最新修改值至数据库
					ContentValues contentValues;
					long timeoflast = System.currentTimeMillis();
					if (!hasChange) {
						contentValues = new ContentValues();
						contentValues.put("ssid", ssid);
						contentValues.put("user_name", userName);
						contentValues.put("revision", cloudResult.newRevision);
						contentValues.put("last_update_md5", contentMd5);
						contentValues.put("update_time", timeoflast);
						// 插入一条新的记录
						database.insert("book_mark_cloud_log", null, contentValues);
					} else {
						// 更新已经存在的记录
						contentValues = new ContentValues();
						contentValues.put("revision", cloudResult.newRevision);
						contentValues.put("last_update_md5", contentMd5);
						contentValues.put("update_time", timeoflast);
						database.update("book_mark_cloud_log", contentValues,
								sqlA, sqlArgs);
					}
				}
			}
			
			// This broadcast is sent even when database is null or nothing was imported.
			if (cloudResult.sendBroadcast == 1) {
				// 下载书签完成后发送广播通知
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				intent.putExtra("cloud_notify_type", 1);
				sendBroadcast(intent);
			}
		}
		return 0;
	}

}
