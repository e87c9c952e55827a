/*
 * Downloads and parses a feed in the background, streams each parsed item to the listener and
 * stores items that are not yet in the SiteNewsDao. onPreExecute checks connectivity before
 * doInBackground runs; when offline nothing is fetched and the listener gets a null
 * RssChannelStats.
 */
package com.elnoren.mobile.rss;

import android.content.Context;

import com.elnoren.mobile.rss.dao.SiteNewsDao;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class FeedParseTask extends MyAsyncTask<String, RssChannelItemInfo, Void> {
	private Context context;
	private TaskCallback listener;
	private boolean connected;
	private int page = 1;
	private RssChannelStats result;
	
	private SiteNewsDao source;

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
		connected = NetworkUtils2.isNetworkAvailable(context);
	}
	
	public FeedParseTask(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		// params[0] is the feed URL; an optional params[1] is the fallback source name for items
		// that have none.
		String rssURL = params[0];
		String title = "";
		if (params.length > 1) {
			title = params[1];
		}
		if (connected) {
			parseFeed(rssURL, title);
		}
		return null;
	}
	
	private boolean parseFeed(String rssURL, String title) {
		List<RssChannelItemInfo> items = new ArrayList<RssChannelItemInfo>();
		// The parser fills items and returns the stats that onPostExecute delivers; with no items
		// nothing is published or stored.
		result = NPDataParser.parseChannelItems(rssURL, items);

		if (items.size() == 0) {
			return false;
		}
		
		for (RssChannelItemInfo item : items) {
			// Cancellation is checked before each item, so a cancelled task stops publishing and
			// storing midway.
			if (isCancelled()) {
				return false;
			}
			// items without a source take the given title
			if (StringUtils3.isEmpty(item.getSource())) {
				item.setSource(title);
			}
			item.setVersion(1);
			publishProgress(item);
			
			// Rows are keyed by item id, so an item already stored is skipped rather than inserted
			// twice.
			if (source != null) {
				RssSiteInfo rssSiteInfo = RssInfoConverter.toSiteInfo(item);
				if (!source.exists(rssSiteInfo.getId())) {
					source.insert(rssSiteInfo);
				}
			}
		}
		items.clear();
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
		this.context = null;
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

}
