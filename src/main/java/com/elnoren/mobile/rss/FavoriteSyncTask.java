/*
 * Syncs favorites between the favorite DAO and the remote favorites list. The parameters are a
 * user id and a keep-local flag. Both lists are merged by news id. Local-only favorites are
 * deleted together with their detail file unless keepLocal is set, and remote-only ones are saved
 * with the user as owner. Entries held on both sides are left untouched, and the result is true
 * when anything was deleted or saved.
 */
package com.elnoren.mobile.rss;

import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.rss.dao.RssFavoriteDao;
import com.gartetor.cache.CachePaths;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteSyncTask extends
		MyAsyncTask {

	private RssFavoriteDao favoriteStore;
	private TaskCallback listener;

	private boolean cancelRequested = false;

	public FavoriteSyncTask() {

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Object doInBackground(
			Object[] params) {
		String[] args = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			// String.valueOf accepts non-String parameters, while null stays null, which makes the
			// userId check below return false.
			args[i] = params[i] == null ? null : String.valueOf(params[i]);
		}
		return syncFavorites(args);
	}

	protected Boolean syncFavorites(String... params) {
		String userId = params[0];
		boolean keepLocal = Boolean.parseBoolean(params[1]);

		if (userId == null) {
			return false;
		}

		// favoriteStore must be set before execute, since listAll runs before any null check on
		// it.
		List<RssFavoriteInfo> localFavorites = favoriteStore.listAll();
		List<RssFavoriteInfo> remoteFavorites = new ArrayList<RssFavoriteInfo>();
		int result = NPDataParser.loadFavorites(AppUrls.FAVORITE_LIST_URL, remoteFavorites);
		// Only result code 2 aborts; with an empty remote list and keepLocal false, every local
		// favorite is deleted.
		if (result == 2) {
			return false;
		}

		HashMap<String, FavoriteMergeEntry> favorites = mergeFavorites(localFavorites, remoteFavorites);

		boolean changed = false;

		for (FavoriteMergeEntry entry : favorites.values()) {
			if (cancelRequested) {
				// Cancelling reports false even after some rows were already changed.
				changed = false;
				break;
			}

			int flags = entry.flags;
			if (flags == FavoriteMergeEntry.FLAG_LOCAL) {
				if (!keepLocal && favoriteStore != null) {
					favoriteStore.deleteByNewsId(entry.info.getNewsId());
					// 删除详情文件
					String detailPath = CachePaths.getNewsDetailPath(entry.info.getNewsId());
					File detailFile = new File(detailPath);
					if (detailFile.exists()) {
						detailFile.delete();
					}
					changed = true;
				}
			} else if (flags == FavoriteMergeEntry.FLAG_REMOTE) {
				if (favoriteStore != null) {
					entry.info.setOwner(userId);
					favoriteStore.save(entry.info);
					changed = true;
				}
			}
		}

		return changed;
	}

	private HashMap<String, FavoriteMergeEntry> mergeFavorites(List<RssFavoriteInfo> localFavorites,
			List<RssFavoriteInfo> favorites) {

		HashMap<String, FavoriteMergeEntry> items = new HashMap<String, FavoriteMergeEntry>();

		// Both lists use the news id as key; when both sides hold an id, the local info stays in
		// the entry and the remote one only adds its flag.
		if (localFavorites != null) {
			for (RssFavoriteInfo favorite : localFavorites) {
				if (cancelRequested) {
					break;
				}
				String key = favorite.getNewsId();
				FavoriteMergeEntry entry = items.get(key);
				if (entry == null) {
					entry = new FavoriteMergeEntry();
					entry.info = favorite;
					items.put(key, entry);
				}
				entry.flags |= FavoriteMergeEntry.FLAG_LOCAL;
			}
		}

		if (favorites != null) {
			for (RssFavoriteInfo favorite : favorites) {
				if (cancelRequested) {
					break;
				}
				String key = favorite.getNewsId();
				FavoriteMergeEntry entry = items.get(key);
				if (entry == null) {
					entry = new FavoriteMergeEntry();
					entry.info = favorite;
					items.put(key, entry);
				}
				entry.flags |= FavoriteMergeEntry.FLAG_REMOTE;
			}
		}

		return items;
	}

	/**
	 * FLAG_BOTH entries match neither branch of the sync loop, so they are left as they are.
	 */
	class FavoriteMergeEntry {
		public static final int FLAG_LOCAL = 0x1;
		public static final int FLAG_REMOTE = 0x2;
		public static final int FLAG_BOTH = 0x3;

		public RssFavoriteInfo info;
		public int flags = 0;
	}

	public void cancelSync() {
		super.cancel(true);
		cancelRequested = true;
	}

	protected void finishTask(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		listener = null;
	}

	protected void reportProgress(Void... values) {
		super.onProgressUpdate(values);
		if (listener != null) {
			listener.onUpdateProgress(values);
		}
	}

	public RssFavoriteDao getFavoriteStore() {
		return favoriteStore;
	}

	public void setFavoriteStore(RssFavoriteDao favoriteStore) {
		this.favoriteStore = favoriteStore;
	}

	@Override
	protected void onPostExecute(Object o) {
		finishTask((Boolean)o);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((Void[])values);
	}

	@Override
	public TaskCallback getListener() {
		return listener;
	}

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
}
