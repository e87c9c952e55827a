/*
 * Loads one page of site rows from a SiteNewsDao on a background thread, publishes each row as an
 * RssChannelItemInfo to the listener, and finishes by passing an RssChannelStats with the row
 * total and page count. The source and any non-default page or pageSize must be set before
 * execute; with no source the listener gets null.
 */
package com.elnoren.mobile.rss;

import com.elnoren.mobile.rss.dao.SiteNewsDao;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.List;

public class SiteListTask extends MyAsyncTask<String, RssChannelItemInfo, Void> {
	private SiteNewsDao source;
	private RssChannelStats result;
	private TaskCallback listener;
	private int page = 1;
	private int pageSize = 20;
	
	public SiteListTask() {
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
		loadSites();
		return null;
	}

	private boolean loadSites() {
		if (source == null) {
			return false;
		}
		
		// Totals are computed only when result is null. For pageSize 20, 21 rows round up to 2
		// pages and 20 rows give 1; a pageSize of 0 throws.
		if (result == null) {
			int totalCount = source.count3();
			// round the page count up
			int totalPages = totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1;
			result = new RssChannelStats();
			result.setPageCount(totalPages);
			result.setTotalCount(totalCount);
		}
		
		// The 1-based page field is shifted down by one for the DAO; a missing or empty page sends
		// no items, while the stats are still delivered.
		List<RssSiteInfo> sites = source.getPage(page - 1, pageSize);
		if (sites == null || sites.size() <= 0) {
			return false;
		}
		for (RssSiteInfo site : sites) {
			RssChannelItemInfo channelItemInfo = RssInfoConverter.siteToChannelItemInfo(site);
			publishProgress(channelItemInfo);
		}
		return true;
	}
	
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
		// The listener is released once the stats are delivered so the task keeps no reference to
		// the caller.
		this.listener = null;
	}
	
	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	public void setSource(SiteNewsDao source) {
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
