/*
 * Publishes site news items for one page to the UI. The task can first refresh the local store
 * from a URL, then reads sites from the DAO, converts each one to a channel item and publishes
 * them one by one as progress. Network availability is checked on the UI thread in onPreExecute.
 * When the network is down, or cached is false, only the local store is read. When cached is true
 * and the network is up, the URL is parsed, the items are saved, and then the requested page is
 * read. Paging info comes from the parser or is computed from the row count, and goes to the
 * callback at the end. Without setDao nothing is saved or published.
 */
package com.elnoren.mobile.rss;

import android.content.Context;

import com.elnoren.mobile.rss.dao.SiteNewsDao;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

public class RssSiteUpdateTask extends MyAsyncTask<String, RssChannelItemInfo, Void>{
	private Context context;
	private SiteNewsDao dao;
	private TaskCallback listener;
	
	/**
	 * Besides triggering the network refresh, this flag picks between reading one page and reading
	 * everything up to the page in loadSiteItems.
	 */
	private boolean cached = false;//是否先从网络更新缓存
	
	/**
	 * One-based page number; it is converted to zero-based for dao.getPage.
	 */
	private int pageIndex = 1;  
	private int pageSize = 20;//默认每次加载20条
	private SitePagingInfo pager;
	/**
	 * Captured in onPreExecute so doInBackground needs no Context call.
	 */
	private boolean networkAvailable;
	
	public RssSiteUpdateTask(Context context){
		this(context, false);
	}
	
	public RssSiteUpdateTask(Context context, boolean cached){
		this.context = context;
		this.cached = cached;
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null){
			listener.onPreExecute();
		}
		
		this.networkAvailable = NetworkUtils2.isNetworkAvailable(context);
	}
	
	@Override
	protected Void doInBackground(String... params) {
		// params[0] is read even when offline, so execute must always receive at least one
		// argument.
		String url = params[0];
		if (!networkAvailable){
			loadSiteItems();
		} else {
			if (cached){
				parseAndSave(url);
				loadSiteItems();
			} else {
				loadSiteItems();
			}
		}

		return null;
	}
	
	private boolean loadSiteItems(){
		if (dao == null)
			return false;
		
		int siteCount = dao.count3();
		if (pager == null){
			// Ceiling division: 45 rows with pageSize 20 gives 2 full pages plus a remainder of 5,
			// so 3 pages, while 40 rows gives 2. This only runs when no pager came from the
			// parser.
			int pgCount = siteCount % pageSize == 0 ? siteCount / pageSize : siteCount / pageSize + 1;
			pager = new SitePagingInfo();
			pager.setPageCount(pgCount);
		}
		
		List<RssSiteInfo> sites = null;
		if (cached){
			// Reads a single page, for example pageIndex 2 with size 20 asks for zero-based page
			// 1.
			sites = dao.getPage(pageIndex - 1, pageSize);
		} else {
			// Reads every row up to the end of the requested page, capped at the total. For
			// example, pageIndex 3 with 45 rows gives min(60, 45) = 45, so earlier pages are
			// published again.
			int nextCount = pageIndex * pageSize <= siteCount ? pageIndex * pageSize : siteCount;
			sites = dao.getLatest(nextCount);
		}

		if (sites == null)
			return false;
		
		for(RssSiteInfo site : sites){
			RssChannelItemInfo curSite = RssInfoConverter.siteToChannelItemInfo(site);
			publishProgress(curSite);
		}

		return true;
	}
	
	private boolean parseAndSave(String url){
		List<RssChannelItemInfo> items = new ArrayList<RssChannelItemInfo>();
		SitePagingInfo pager = NPDataParser.parseItems(url, items);
		// The parser's pager replaces the field only when its page index is positive; otherwise
		// loadSiteItems builds one from the row count.
		if (pager.getPageIndex() > 0){
			this.pager = pager;
		}
		
		if (items.size() == 0)
			return false;
		
		for(RssChannelItemInfo curItem : items){
			// A missing DAO skips the saves, but parsing has already been done.
			if (dao == null)
				continue;

			RssSiteInfo site = RssInfoConverter.toSiteInfo(curItem);
			dao.save(site);
		}
		
		items.clear();
		return true;
	}
	
	@Override
	protected void onProgressUpdate(RssChannelItemInfo... values) {
		if (isCancelled())
			return;
		
		if (listener != null){
			listener.onUpdateProgress(values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if (listener != null){
			// The callback receives the pager rather than a list, because the items were already
			// delivered as progress.
			listener.onPostExecute(this.pager);
		}
		
		listener = null;
	}
	
	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
	
	public void setDao(SiteNewsDao dao){
		this.dao = dao;
	}

	public void setPageIndex(int pageIndex){
		this.pageIndex = pageIndex;
	}
}
