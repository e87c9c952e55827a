/*
 * Loads every saved favorite from an RssFavoriteDao in the background and streams each one to the
 * listener as an RssChannelItemInfo through publishProgress. It then delivers an RssChannelStats
 * holding the total count and page count. setSource must be called before execute; without a
 * source nothing is published and the listener receives null.
 */
package com.elnoren.mobile.rss;

import android.content.Context;

import com.elnoren.mobile.rss.dao.RssFavoriteDao;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.List;

public class FavoriteLoadTask extends MyAsyncTask<String, RssChannelItemInfo, Void> {
	private RssFavoriteDao source;
	/**
	 * Built in doInBackground and read in onPostExecute, so it stays null when no source is set.
	 */
	private RssChannelStats result;
	private TaskCallback listener;
	private int page = 1;
	private int pageSize = 20;
	
	public FavoriteLoadTask(Context context) {
		super();		
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		loadFavorites();
		return null;
	}

	private void loadFavorites() {
		if (source == null) {
			return;
		}
		result = new RssChannelStats();
		// With pageSize 20, a count of 45 gives 2 remainder 5, so 3 pages; 40 gives exactly 2 and
		// 0 gives 0. pageSize must not be 0, or the division throws.
		int totalCount = source.count2();
		// round the page count up
		int totalPages = totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1;
		result.setTotalCount(totalCount);
		result.setPageCount(totalPages);
		List<RssFavoriteInfo> list = source.listAll();
		for (RssFavoriteInfo favoriteInfo : list) {
			publishProgress(RssInfoConverter.favoriteToChannelItemInfo(favoriteInfo));
		}
	}
	
	@Override
	protected void onProgressUpdate(RssChannelItemInfo... items) {
		// Each publishProgress call carries one item, so only items[0] is forwarded, and updates
		// arriving after cancellation are dropped.
		if (isCancelled()) {
			return;
		}
		if (listener != null) {
			listener.onUpdateProgress(items[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(this.result);
		}
	}
	
	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	public void setSource(RssFavoriteDao source) {
		this.source = source;
	}
	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
	
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}
