/*
 * Loads all saved favorites from an RssFavoriteDao on a background thread and publishes each as an
 * RssChannelItemInfo to the listener one at a time. At the end it passes an RssChannelStats with
 * the total count and the page count for the current pageSize. A source must be set before
 * execute; otherwise no items are sent and the listener gets null.
 */
package com.elnoren.mobile.rss;

import android.content.Context;

import com.elnoren.mobile.rss.dao.RssFavoriteDao;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.List;

public class FavoritePageTask extends MyAsyncTask<String, RssChannelItemInfo, Void> {
	private RssFavoriteDao source;
	private RssChannelStats result;
	private TaskCallback listener;
	
	private int pageSize = 20;
	private int page = 1;
	
	public FavoritePageTask(Context context) {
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
		// Example with pageSize 20: 41 favorites leave remainder 1, giving 2 + 1 = 3 pages; 60
		// divide evenly into 3; none gives 0. A pageSize of 0 throws ArithmeticException.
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
	
	/**
	 * Items are published one per call, so items[0] is the whole update; a cancelled task forwards
	 * nothing more.
	 */
	@Override
	protected void onProgressUpdate(RssChannelItemInfo... items) {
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
		// Clearing the listener after delivery stops the finished task from holding a reference to
		// the caller.
		this.listener = null;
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
