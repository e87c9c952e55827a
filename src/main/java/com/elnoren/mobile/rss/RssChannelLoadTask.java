/*
 * Loads a channel's items together with its stats, but only when the network was available at
 * onPreExecute. Each item gets a source and version 1, goes to the listener, and is inserted into
 * the site DAO if its id is not already stored. The listener's final callback carries the
 * RssChannelStats from the loader, not the Void result. The parameters are a URL and an optional
 * source name.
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

public class RssChannelLoadTask extends
		MyAsyncTask {

	private int maxRetries = 1;

	private Context context;

	private TaskCallback listener;

	private boolean networkAvailable;

	private RssChannelStats result;

	private SiteNewsDao siteStore;

	public RssChannelLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (null != listener) {
			listener.onPreExecute();
		}
		// The network check runs in onPreExecute, before the background step, and its result is
		// read in loadChannelItems.
		networkAvailable = NetworkUtils2.isNetworkAvailable(context);
	}

	@Override
	protected Object doInBackground(
			Object[] params) {

		return loadChannelItems((String[]) params);

	}

	protected Void loadChannelItems(String... params) {

		String url = params[0];

		// Without a second parameter, items with an empty source get an empty string.
		String nameExtra = "";

		if (params.length > 1) {
			nameExtra = params[1];
		}
		if (networkAvailable) {
			syncChannelItems(url, nameExtra);
		}
		return null;
	}

	private boolean syncChannelItems(String url, String nameExtra) {
		boolean loaded;
		List<RssChannelItemInfo> list = new ArrayList<RssChannelItemInfo>();
		result = NPDataParser.loadChannelStats(url, list);
		
		if (list.size() == 0) {
			loaded = false;
		} else {
			loaded = true;
			for (RssChannelItemInfo info : list) {
				if (isCancelled()) {
					loaded = false; break;
				}
				if (StringUtils3.isEmpty(info.getSource())) {
					info.setSource(nameExtra);
				}
				info.setVersion(1);
				
				publishProgress(new RssChannelItemInfo[] { info });
				if (siteStore != null) {
					NPSiteInfo siteInfo = RssInfoConverter.toNpSiteInfo(info);
					
					// Rows that already exist are left untouched, so reloading a channel does not
					// overwrite stored articles.
					if (!siteStore.exists(siteInfo.getId())) {
						siteStore.insert(siteInfo);
					}
				}
			}
			list.clear();
		}
		return loaded;
	}

	@Override
	protected void onProgressUpdate(
			Object[] channels) {
		reportProgress((RssChannelItemInfo[]) channels);
	}

	protected void reportProgress(RssChannelItemInfo... channels) {
		if (isCancelled())
			return;

		if (null != listener) {
			listener.onUpdateProgress(channels[0]);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		finishTask((Void) result);
	}

	protected void finishTask(Void result) {
		super.onPostExecute(result);
		if (null != listener) {
			// result stays null when the network was unavailable, because syncChannelItems never
			// ran.
			listener.onPostExecute(this.result);
		}
		context = null;
		listener = null;
	}

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	public void setSiteStore(SiteNewsDao siteStore) {
		this.siteStore = siteStore;
	}

	public int getMaxRetries() {

		return maxRetries;
	}

	public void setMaxRetries(int maxRetries) {

		this.maxRetries = maxRetries;
	}

}
