/*
 * onHandleIntent runs on the IntentService worker thread, one intent at a time. It copies the
 * book, user and folder from the extras into fields, gets the database and branches on operation;
 * the sync helpers then read those fields. Every cloud call counts as successful only with result
 * 0 and resultCode 1, and a broadcast goes out only when the server also returns sendBroadcast 1.
 * Note and bookmark downloads send the revision last stored for this book and user plus the local
 * MD5. A successful sync writes the server's new revision back through saveRevision.
 */
package com.elnoren;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.util.StringUtil;
import com.elnoren.document.CloudResult;
import com.elnoren.util.CloudClient2;
import com.elnoren.util.UserDataDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Background sync of a book's notes and bookmarks with the notes cloud (the URLs of the app's
 * cloud settings). The reader starts it with the book (ssid, book_type), the user (user_name, or
 * extra_user_name with extra_read) and the user's folder (user_root_dir); operation 1 downloads,
 * 2 uploads notes and bookmarks, 3 uploads notes, 4 queries the share list, 5 updates sharing,
 * 6 downloads a shared note, 7 queries the share status. Results are broadcast as
 * android.intent.action.CLOUD_NOTIFY. CloudServiceEx adds the library cloud.
 * Notes are the files note/ssid.ann (and note/ssid_txt.ann for PDF-like books) under the user's
 * folder; the revisions seen are kept in note_cloud_log and book_mark_cloud_log.
 */
public abstract class CloudService extends IntentService {
	/**
	 * Receivers filter on this action. cloud_notify_type says what a broadcast carries: 1
	 * bookmarks, 2 the share list, 5 the share status. Note results carry note_file instead.
	 */
	public static final String ACTION_CLOUD_NOTIFY = "android.intent.action.CLOUD_NOTIFY";

	/**
	 * onCreate casts getApplication(), so the service needs an ElnorenApplication process and
	 * otherwise fails with ClassCastException.
	 */
	protected ElnorenApplication application;
	/**
	 * Fetched anew for every intent. When it is null, the revision, share and import helpers
	 * return without reading or writing.
	 */
	protected SQLiteDatabase database;
	/**
	 * Per-intent state: onHandleIntent overwrites these fields before any helper runs. Because
	 * intents are handled one at a time, the helpers always see the current request.
	 */
	protected String ssid;
	protected String userName;
	/** userName encoded for the URLs. */
	protected String extraPath;
	/**
	 * -1 when the intent has no book_type. Types 51, 2 and 100 mark the books with two note files.
	 */
	protected int bookType;
	protected String userRootDir;

	public CloudService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = (ElnorenApplication) getApplication();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// With extra_read the sync runs under extra_user_name and ignores the user's note and
		// bookmark switches.
		boolean isRead = intent.getBooleanExtra("extra_read", false);
		userName = isRead ? intent.getStringExtra("extra_user_name") : intent.getStringExtra("user_name");
		extraPath = StringUtil.encode(userName);
		ssid = intent.getStringExtra("ssid");
		bookType = intent.getIntExtra("book_type", -1);
		userRootDir = intent.getStringExtra("user_root_dir");
		// Defaults to 0, which matches no branch, so such an intent only fetches the database.
		int operation = intent.getIntExtra("operation", 0);
		int upNote = intent.getIntExtra("up_note", 0);
		int upOldNote = intent.getIntExtra("up_oldnote", 0);
		int upBookmark = intent.getIntExtra("up_bookmark", 0);
		database = UserDataDbHelper.getDatabase();
		// A cloud setting other than 1 switches that kind of sync off for the user's own reading.
		boolean notesOn = isRead || application.cloudSets.cloudNote == 1;
		boolean bookmarksOn = isRead || application.cloudSets.cloudBookMark == 1;
		// Two-file books keep ssid.ann plus ssid_txt.ann and reach ssid.ann through the ex URLs.
		boolean twoFiles = bookType == 51 || bookType == 2 || bookType == 100;

		if (operation == 1) {
			if (notesOn) {
				syncDownloadNote(twoFiles);
			}
			if (bookmarksOn) {
				syncDownloadBookmarks();
			}
		} else if (operation == 2 || operation == 3) {
			// Notes upload when up_note is 1, or, for a two-file book, when up_oldnote is 1. e.g.
			// book type 2 with up_note 0 and up_oldnote 1 still uploads.
			if (notesOn && (upNote == 1 || (twoFiles && upOldNote == 1))) {
				syncUploadNote(twoFiles);
			}
			// Operation 3 never uploads bookmarks. Only operation 2 with up_bookmark 1 does.
			if (operation == 2 && bookmarksOn && upBookmark == 1) {
				syncUploadBookmarks();
			}
		} else if (operation == 4) {
			CloudResult result = new CloudClient2().queryShareList(application.cloudSets.getQuerySharedUrl(ssid), false);
			if (result.result == 0 && result.resultCode == 1 && result.sendBroadcast == 1) {
				Intent notify = new Intent(ACTION_CLOUD_NOTIFY);
				notify.putExtra("cloud_notify_type", 2);
				notify.putExtra("share_list", result.content);
				sendBroadcast(notify);
			}
		} else if (operation == 5 || operation == 7) {
			// Operation 5 sends the share extra, 0 when absent, to change sharing, while operation
			// 7 only reads the current status. Both handle the reply the same way.
			String url = operation == 5
					? application.cloudSets.getUpdateSharedUrl(extraPath, ssid, intent.getIntExtra("share", 0))
					: application.cloudSets.getQueryUserSharedUrl(extraPath, ssid);
			CloudResult result = operation == 5 ? new CloudClient2().updateShare(url, false)
					: new CloudClient2().queryUserShare(url, false);
			if (result.result == 0 && result.resultCode == 1) {
				// Stored even when no broadcast follows, so the local share_records row follows
				// the server's status.
				saveShareStatus(result.share_status);
				if (result.sendBroadcast == 1) {
					Intent notify = new Intent(ACTION_CLOUD_NOTIFY);
					notify.putExtra("cloud_notify_type", 5);
					notify.putExtra("share_status", result.share_status);
					sendBroadcast(notify);
				}
			}
		} else if (operation == 6) {
			String shareDir = intent.getStringExtra("share_dir");
			String queryUserName = intent.getStringExtra("query_user_name");
			String user = StringUtil.encode(queryUserName);
			CloudClient2 client = new CloudClient2();
			// Shared notes are saved as shareDir/ssid_user.ann, e.g. ssid 123 and user u1 give
			// shareDir/123_u1.ann.
			String filePath = shareDir + "/" + ssid + "_" + queryUserName + ".ann";
			String exPath = null;
			if (twoFiles) {
				// For two-file books the ex URL fills the name without _txt, and the main URL then
				// fills the _txt file.
				exPath = filePath;
				CloudResult ex = client.downloadSharedFile(application.cloudSets.getDownloadSharedNoteUrlex(user, ssid), exPath, false);
				if (!(ex.result == 0 && ex.resultCode == 1)) {
					// A failed ex download leaves exPath null, so the broadcast lacks
					// note_ex_file. The main download still runs.
					exPath = null;
				}
				filePath = shareDir + "/" + ssid + "_" + queryUserName + "_txt.ann";
			}
			CloudResult result = client.downloadSharedFile(application.cloudSets.getDownloadSharedNoteUrl(user, ssid), filePath, false);
			if (result.result == 0 && result.resultCode == 1 && result.sendBroadcast == 1) {
				Intent notify = new Intent(ACTION_CLOUD_NOTIFY);
				notify.putExtra("note_file", filePath);
				// dshare 1 separates this shared-note broadcast from syncDownloadNote's broadcast,
				// which has no dshare extra.
				notify.putExtra("dshare", 1);
				if (exPath != null) {
					notify.putExtra("note_ex_file", exPath);
				}
				sendBroadcast(notify);
			}
		}
		// Only an extra_read upload closes the database. Every other path leaves it open.
		if (isRead && operation == 2) {
			UserDataDbHelper.closeDatabase();
		}
	}

	/** Uploads note/ssid.ann (and note/ssid_txt.ann) when the server lacks that version. */
	private void syncUploadNote(boolean twoFiles) {
		CloudClient2 client = new CloudClient2();
		// Holds the last upload attempted. When both files upload, only the main file's revision
		// gets saved.
		CloudResult result = null;
		File txtFile = new File(userRootDir + "/note/" + ssid + "_txt.ann");
		File mainFile = new File(userRootDir + "/note/" + ssid + ".ann");
		// The _txt file uses the plain note URLs, even though ssid.ann of a two-file book uses the
		// ex URLs.
		if (twoFiles && txtFile.exists()) {
			String md5 = client.getFileMd5(txtFile.getAbsolutePath());
			// A file is sent only when the status query for its current MD5 returns 1, so an
			// unchanged file is not uploaded again.
			if (client.queryUploadStatus(application.cloudSets.getQueryNoteUrl(extraPath, ssid, md5), false) == 1) {
				result = client.uploadFile(application.cloudSets.getUploadNoteUrl(extraPath, ssid, md5), txtFile.getAbsolutePath(), false);
			}
		}
		if (mainFile.exists()) {
			String md5 = client.getFileMd5(mainFile.getAbsolutePath());
			String query = twoFiles ? application.cloudSets.getQueryNoteUrlex(extraPath, ssid, md5)
					: application.cloudSets.getQueryNoteUrl(extraPath, ssid, md5);
			if (client.queryUploadStatus(query, false) == 1) {
				String upload = twoFiles ? application.cloudSets.getUploadNoteUrlex(extraPath, ssid, md5)
						: application.cloudSets.getUploadNoteUrl(extraPath, ssid, md5);
				result = client.uploadFile(upload, mainFile.getAbsolutePath(), false);
			}
		}
		// A newRevision of 0 or less stores nothing and keeps the earlier revision.
		if (result != null && result.result == 0 && result.resultCode == 1 && result.newRevision > 0) {
			saveRevision("note_cloud_log", result.newRevision, null);
		}
	}

	/**
	 * Sends the stored revision and the local file's MD5 with each download URL and, on success,
	 * logs the new revision.
	 */
	private void syncDownloadNote(boolean twoFiles) {
		CloudClient2 client = new CloudClient2();
		int revision = readRevision("note_cloud_log");
		File mainFile = new File(userRootDir + "/note/" + ssid + ".ann");
		CloudResult ex = null;
		File file = mainFile;
		if (twoFiles) {
			// A missing file sends an empty MD5.
			String md5 = mainFile.exists() ? client.getFileMd5(mainFile.getAbsolutePath()) : "";
			// The ex download writes ssid.ann. Its result only decides whether note_ex_file is
			// broadcast, and no revision is saved for it.
			ex = client.downloadFile(application.cloudSets.getDownloadUrlex(extraPath, ssid, md5, revision), mainFile.getAbsolutePath(), false);
			file = new File(userRootDir + "/note/" + ssid + "_txt.ann");
		}
		String md5 = file.exists() ? client.getFileMd5(file.getAbsolutePath()) : "";
		// This is ssid.ann for one-file books and the _txt file for two-file books.
		CloudResult result = client.downloadFile(application.cloudSets.getDownloadUrl(extraPath, ssid, md5, revision), file.getAbsolutePath(), false);
		if (result.result == 0 && result.resultCode == 1) {
			// The MD5 is taken again after the download, so the log holds the new file's hash
			// rather than the one that was sent.
			saveRevision("note_cloud_log", result.newRevision, client.getFileMd5(file.getAbsolutePath()));
			if (result.sendBroadcast == 1) {
				Intent notify = new Intent(ACTION_CLOUD_NOTIFY);
				notify.putExtra("note_file", file.getAbsolutePath());
				// ssid.ann is announced only when its own ex download succeeded and asked for a
				// broadcast.
				if (ex != null && ex.sendBroadcast == 1 && ex.result == 0 && ex.resultCode == 1) {
					notify.putExtra("note_ex_file", mainFile.getAbsolutePath());
				}
				sendBroadcast(notify);
			}
		}
	}

	/**
	 * Bookmarks are serialised from the database into one text. Its MD5 decides whether the upload
	 * runs and is logged with the new revision.
	 */
	private void syncUploadBookmarks() {
		CloudClient2 client = new CloudClient2();
		String content = client.getBookmarkData(database, ssid);
		String md5 = client.getContentMd5(content);
		if (client.queryUploadStatus(application.cloudSets.getQueryBookMarkUrl(extraPath, ssid, md5), false) == 1) {
			CloudResult result = client.uploadContent(application.cloudSets.getUploadBookMarkUrl(extraPath, ssid, md5),
					content, userName + "_" + ssid + ".bm", false);
			if (result.result == 0 && result.resultCode == 1 && result.newRevision > 0) {
				saveRevision("book_mark_cloud_log", result.newRevision, md5);
			}
		}
	}

	private void syncDownloadBookmarks() {
		CloudClient2 client = new CloudClient2();
		String md5 = client.getContentMd5(client.getBookmarkData(database, ssid));
		int revision = readRevision("book_mark_cloud_log");
		CloudResult result = client.downloadContent(
				application.cloudSets.getDownloadBookMarkUrl(extraPath, ssid, md5, revision), false);
		// With result 0 a broadcast can follow even when resultCode is not 1, so the reader may
		// refresh although nothing was imported.
		if (result.result == 0) {
			if (result.resultCode == 1) {
				importBookmarks(ssid, database, result.content);
				saveRevision("book_mark_cloud_log", result.newRevision, client.getContentMd5(result.content));
			}
			if (result.sendBroadcast == 1) {
				Intent notify = new Intent(ACTION_CLOUD_NOTIFY);
				notify.putExtra("cloud_notify_type", 1);
				sendBroadcast(notify);
			}
		}
	}

	/**
	 * Adds the downloaded bookmarks (the JSON array CloudClient2 uploads) that the book does not
	 * have yet (same title) to the bookMark table.
	 */
	protected void importBookmarks(String ssid, SQLiteDatabase database, String content) {
		if (database == null || content == null || content.length() == 0) {
			return;
		}
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// getString throws on a missing title. The catch then ends the loop, and later
				// items are skipped.
				String title = item.getString("title");
				Cursor cursor = database.query("bookMark", new String[] { "title" }, "ssid=? AND title=?",
						new String[] { ssid, title }, null, null, null);
				// Duplicates are judged by title within the book alone. A bookmark that already
				// has the same title is left unchanged.
				boolean exists = cursor.getCount() > 0;
				cursor.close();
				if (exists) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("ssid", ssid);
				values.put("title", title);
				values.put("bmType", 1);
				values.put("pageType", item.optInt("pageType"));
				values.put("pageNo", item.optInt("pageNo"));
				// A missing readRecord stores null and a missing remark an empty string. Missing
				// times fall back to the current time.
				values.put("readRecord", item.optString("readRecord", null));
				values.put("remark", item.optString("remark", ""));
				values.put("insertTime", item.optLong("insertTime", System.currentTimeMillis()));
				values.put("updateTime", item.optLong("updateTime", System.currentTimeMillis()));
				database.insert("bookMark", null, values);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the revision stored for this book and user, or 0 with no row or no database. A first
	 * sync therefore asks from revision 0.
	 */
	private int readRevision(String table) {
		if (database == null) {
			return 0;
		}
		Cursor cursor = database.query(table, null, "ssid=? and user_name=?",
				new String[] { String.valueOf(ssid), String.valueOf(userName) }, null, null, null);
		int revision = 0;
		if (cursor.moveToFirst()) {
			// If several rows match, only the first is read.
			revision = cursor.getInt(cursor.getColumnIndex("revision"));
		}
		cursor.close();
		return revision;
	}

	/**
	 * Upsert: updates the row for this book and user, and inserts one with ssid and user_name when
	 * no row was updated. A null md5 keeps the stored last_update_md5 on update.
	 */
	private void saveRevision(String table, int revision, String md5) {
		if (database == null) {
			return;
		}
		String where = "ssid=? and user_name=?";
		String[] args = new String[] { String.valueOf(ssid), String.valueOf(userName) };
		ContentValues values = new ContentValues();
		values.put("revision", revision);
		if (md5 != null) {
			values.put("last_update_md5", md5);
		}
		values.put("update_time", System.currentTimeMillis());
		if (database.update(table, values, where, args) <= 0) {
			values.put("ssid", ssid);
			values.put("user_name", userName);
			database.insert(table, null, values);
		}
	}

	/**
	 * Same upsert as saveRevision but on share_records. New rows also get data_type 0.
	 */
	private void saveShareStatus(int shareStatus) {
		if (database == null) {
			return;
		}
		String where = "ssid=? and user_name=?";
		String[] args = new String[] { String.valueOf(ssid), String.valueOf(userName) };
		ContentValues values = new ContentValues();
		values.put("share", shareStatus);
		values.put("update_time", System.currentTimeMillis());
		if (database.update("share_records", values, where, args) <= 0) {
			values.put("ssid", ssid);
			values.put("user_name", userName);
			values.put("data_type", 0);
			database.insert("share_records", null, values);
		}
	}
}
