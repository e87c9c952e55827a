/*
 * Reads one page of stored site rows from a SiteNewsDao in the background, converts each to an
 * RssChannelItemInfo and streams it to the listener, then delivers an RssChannelStats with the
 * total row count and page count. setSource, and setPage or setPageSize when not using the
 * defaults, must be called before execute. Without a source the listener receives null.
 */
package com.elnoren.mobile.rss;

import com.elnoren.mobile.rss.dao.SiteNewsDao;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.List;

public class SiteListPageTask extends MyAsyncTask<String, RssChannelItemInfo, Void> {
	private SiteNewsDao source;
	private RssChannelStats result;
	private TaskCallback listener;
	private int page = 1;
	private int pageSize = 20;
	
	public SiteListPageTask() {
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
		
		// The count runs only while result is still null. With pageSize 20, 45 rows give 3 pages
		// and 40 give 2; pageSize must not be 0.
		if (result == null) {
			int totalCount = source.count3();
			// round the page count up
			int totalPages = totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1;
			result = new RssChannelStats();
			result.setPageCount(totalPages);
			result.setTotalCount(totalCount);
		}
		
		// page is 1-based here, so page 1 asks the DAO for index 0; a null or empty page publishes
		// nothing but still reports the totals.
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
