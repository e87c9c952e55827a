/*
 * Background sync that pulls notebook changes from the server page by page, merges them into the
 * local notebook table and pushes locally edited notebooks back. doInBackground runs
 * fetchNoteBooks and then mergeNoteBooks; the merge calls mergeNoteBook for each remote notebook
 * and pushNoteBook for local notebooks that have edits. The allSucceeded flag is shared across
 * these steps: a failed page, a missing login or a failed save or push clears it. The server's
 * last-update time is stored under a per-user preference key only if the flag is still true, so
 * the next run asks only for later changes. A static running flag makes a second run return
 * "false" straight away.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.mobile.note.db.NoteBookDao;
import com.elnoren.mobile.util.PreferenceUtil;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.task.TaskCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteSyncTask2 extends AsyncTask<Void, String, String> {
	
	/**
	 * Prefix of the preference key; the user id from LoginSession.getPuid3 is appended so each
	 * account keeps its own sync point.
	 */
	private static final String LAST_UPDATE_TIME_KEY = "notebook_last_update_time";
	
	private Context context;
	private NoteBookDao noteDao;
	private TaskCallback listener;
	/**
	 * Loaded from preferences at the start of fetchNoteBooks, replaced by the server's value when
	 * the last page arrives, and written back only if the whole sync succeeded.
	 */
	private long lastUpdateTime;
	/**
	 * Lowered by any failed page, lost login or failed save or push; it decides in mergeNoteBooks
	 * whether lastUpdateTime is persisted.
	 */
	private boolean allSucceeded = true;
	
	/**
	 * Static, so the guard covers every instance; it is cleared when doInBackground of the task
	 * that set it ends, whether it completes, is cancelled or throws.
	 */
	private static boolean running = false;
	
	public NoteSyncTask2(Context context) {
		this.context = context;
		this.noteDao = NoteBookDao.getInstance(context);
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// A task started while another is syncing returns "false" without touching the network or
		// the database.
		if (running) {
			return "false";
		}
		running = true;
		try {
			List<NoteBook> noteBooks = new ArrayList<NoteBook>();
			if (!fetchNoteBooks(noteBooks)) {
				this.allSucceeded = false;
			}
			// The merge runs even when the fetch failed, so pages that did load are still applied
			// and local edits still pushed; only the saved timestamp is held back.
			mergeNoteBooks(noteBooks);
			return "true";
		} finally {
			running = false;
		}
	}

	/**
	 * Logged in means a non-empty puid other than "guest"; it is checked before each network step
	 * so a logout mid-sync stops further work.
	 */
	private boolean isLoggedIn() {
		String puid = ApiUrls.getPuid(context);
		return !TextUtils.isEmpty(puid) && !"guest".equals(puid);
	}

	/**
	 * 合并网络版笔记本和sqlite里面的本地笔记本数据
	 */
	private void mergeNoteBooks(List<NoteBook> noteBooks) {
		List<NoteBook> localNoteBooks = noteDao.getAllNoteBooks();
		if (noteBooks != null) {
			for (NoteBook noteBook : noteBooks) {
				if (!isLoggedIn()) {
					this.allSucceeded = false;
					break;
				}
				boolean found = false;
				if (localNoteBooks != null) {
					for (NoteBook localNoteBook : localNoteBooks) {
						if (TextUtils.equals(localNoteBook.getCid(), noteBook.getCid())) {
							found = true;
							mergeNoteBook(noteBook, localNoteBook);
							// Removing the match leaves only local notebooks with no remote
							// counterpart for the push loop below; the immediate break keeps the
							// list from being iterated after it was modified.
							localNoteBooks.remove(localNoteBook);
							break;
						}
					}
				}
				if (!found) {
					mergeNoteBook(noteBook, null);
				}
			}
		}

		// Local notebooks the server did not return are pushed only if they carry local edits,
		// meaning an edit status other than 0.
		for (NoteBook localNoteBook : localNoteBooks) {
			if (!isLoggedIn()) {
				this.allSucceeded = false;
				break;
			}
			if (localNoteBook.getEditStatus() != 0) {
				pushNoteBook(localNoteBook);
			}
		}

		if (this.allSucceeded) {
			PreferenceUtil.putValue(context, LAST_UPDATE_TIME_KEY + LoginSession.getInstance(context).getPuid3(), lastUpdateTime);
		}
	}

	/**
	 * 将本地的笔记本数据与服务器同步删除、更新数据
	 */
	private void pushNoteBook(NoteBook noteBook) {
		String pcid = noteBook.getPcid();
		if (TextUtils.isEmpty(pcid)) {
			pcid = "0";
		}
		String url = ApiUrls.getEditNoteBookUrl(context, noteBook.getCid(), noteBook.getName(), pcid,
				noteBook.getOpenedState(), noteBook.getTop(), noteBook.getSort(),
				noteBook.getEditStatus() == 2, noteBook.getFriendsGroupIds(), noteBook.getCircleGroupIds(), 
				noteBook.getVersion(), noteBook.getIntroduce());
		String json = NetworkUtils2.getContent(url);
		boolean succeeded = false;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				// Only a "result" of 1 counts as success; a missing field defaults to 0.
				succeeded = jsonObject.optInt("result", 0) == 1;
				if (succeeded) {
					JSONObject jsonResult = jsonObject.optJSONObject("data");
					String action = jsonResult.optString("action");
					// The data.action field picks the outcome: empty means the server accepted the
					// edit, and its new version and updateTime are copied onto the local object
					// and saved; "update" means the server's own notebook replaces the local one
					// if it has a cid; "delete" removes the local row.
					if (TextUtils.isEmpty(action)) {
						JSONObject jsonNoteBook = jsonResult.optJSONObject("notebook");
						int version = jsonNoteBook.optInt("version");
						long updateTime = jsonNoteBook.optLong("updateTime");
						noteBook.setVersion(version);
						noteBook.setUpdateTime(updateTime);
						noteDao.saveFromServer(noteBook);
					} else if ("update".equals(action)) {
						String nbJson = jsonResult.optString("notebook");
						NoteBook tempNoteBook = GsonHelper.getInstance().fromJson(nbJson, NoteBook.class);
						if (tempNoteBook != null && !TextUtils.isEmpty(tempNoteBook.getCid())) {
							noteDao.saveFromServer(tempNoteBook);
						}
					} else if ("delete".equals(action)) {
						noteDao.removeNoteBook(noteBook);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A push fails on an empty reply, a result other than 1 or unparsable JSON; an
		// unrecognised action with result 1 still counts as success.
		this.allSucceeded = this.allSucceeded && succeeded;
	}

	/**
	 * Resolves one remote notebook against its local copy: remote deleted (1) removes the local
	 * copy; no local copy saves the remote; an unedited local copy (status 0) is overwritten only
	 * when the remote version is higher; an edited local copy is pushed and the server's answer
	 * decides. Example: local version 3 with status 0 and remote version 5 gives a save; remote
	 * version 3 gives nothing.
	 */
	private void mergeNoteBook(NoteBook remoteNoteBook, NoteBook localNoteBook) {
		if (remoteNoteBook == null) {
			return;
		}
		if (remoteNoteBook.getDeleted() == 1) {
			if (localNoteBook != null) {
				noteDao.removeNoteBook(localNoteBook);
			}
			return;
		}
		boolean succeeded = true;
		if (localNoteBook == null) {
			succeeded = noteDao.saveFromServer(remoteNoteBook);
		} else if (localNoteBook.getEditStatus() == 0) {
			if (remoteNoteBook.getVersion() > localNoteBook.getVersion()) {
				remoteNoteBook.setCid(localNoteBook.getCid());
				succeeded = noteDao.saveFromServer(remoteNoteBook);
			}
		} else {
			pushNoteBook(localNoteBook);
			return;
		}
		this.allSucceeded = this.allSucceeded && succeeded;
	}

	/**
	 * Requests pages of 20 changes since lastUpdateTime. pageCount starts at 1 and is replaced by
	 * each parsed response, so the loop runs to the server's last page. A failed page marks the
	 * result incomplete and moves on without updating pageCount. Example: page 1 reports 3 pages,
	 * so pages 2 and 3 follow; if page 1 fails, pageCount stays 1 and the loop ends.
	 */
	private boolean fetchNoteBooks(List<NoteBook> noteBooks) {
		noteBooks.clear();
		lastUpdateTime = (Long) PreferenceUtil.getValue(context, LAST_UPDATE_TIME_KEY + LoginSession.getInstance(context).getPuid3(), 0L);
		int page = 0;
		boolean loadedAll = true;
		int pageCount = 1;
		// The post-increment makes the requested page numbers start at 1.
		while (page++ < pageCount) {
			if (!isLoggedIn()) {
				this.allSucceeded = false;
				return false;
			}
			String targetURL = ApiUrls.getNoteBookListUrl(context, lastUpdateTime + "", page + "", "20");
			String json = NetworkUtils2.getContent(targetURL);
			if (TextUtils.isEmpty(json)) {
				loadedAll = false;
				continue;
			}
			try {
				JSONObject jsonObject = new JSONObject(json);
				int result = jsonObject.optInt("result", 0);
				if (result == 0) {
					loadedAll = false;
					continue;
				}
				String jsonData = jsonObject.optString("data");
				Type tNoteDataType = parameterizedType(TNoteListData.class, new Type[] { NoteBook.class });
				TNoteListData<NoteBook> response = GsonHelper.getInstance().fromJson(jsonData, tNoteDataType);
				if (response == null) {
					loadedAll = false;
					continue;
				}
				List<NoteBook> tempNoteBooks = response.getList();
				if (tempNoteBooks != null) {
					noteBooks.addAll(tempNoteBooks);
				}
				pageCount = response.getPageCount();
				// The new timestamp comes only from the last page; if that page fails,
				// lastUpdateTime keeps the stored value.
				if (page == pageCount) {
					lastUpdateTime = response.getLastUpdateTime();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				loadedAll = false;
			}
		}
		return loadedAll;
	}
	
	/**
	 * Builds a generic Type such as TNoteListData<NoteBook> so Gson knows to parse the list
	 * elements as NoteBook.
	 */
	static ParameterizedType parameterizedType(final Class<?> raw, final Type... args) {
		return new ParameterizedType() {
			
			@Override
			public Type[] getActualTypeArguments() {
				return args;
			}

			@Override
			public Type getRawType() {
				return raw;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}
		};
	}

	@Override
	protected void onProgressUpdate(String... values) {
		notifyProgress(values);
	}
	
	protected void notifyProgress(String... values) {
		if (isCancelled()) {
			return;
		}
		
		if (listener != null) {
			listener.onUpdateProgress(values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		notifyFinished(result);
	}
	
	protected void notifyFinished(String result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		// Drops the listener so it is not called again.
		listener = null;
	}

	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * Reads the static flag, so it is true while any instance is syncing, not just this one.
	 */
	public boolean isRunning() {
		return running;
	}
}
