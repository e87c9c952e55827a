/*
 * Downloads and stores the articles of one channel listing through the site DAO, skipping items
 * whose stored copy already has article text. The parameters are a URL and a resource-type number.
 * Progress reaches the listener as -1 on cancel, as the item being handled, or as a percentage.
 * The Boolean result goes to listener.onPostExecute, and the listener is then dropped.
 * Cancellation is cooperative: setCancelRequested is checked before loading and before each item.
 */
package com.elnoren.mobile.rss;

import com.elnoren.mobile.rss.dao.SiteNewsDao;
import com.gartetor.util.StringUtils3;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelArticleCacheTask extends
		MyAsyncTask {

	private boolean cancelRequested = false;
	private boolean forceDownload = false;
	private boolean loaded = false;
	private TaskCallback listener;
	private SiteNewsDao siteStore;

	public ChannelArticleCacheTask(SiteNewsDao siteStore) {
		this.siteStore = siteStore;
	}

	@Override
	protected void onPreExecute() {
		if (null != listener) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Object doInBackground(
			Object[] params) {

		// Arrays.copyOf with String[].class turns the Object[] into a String[], and it throws
		// ArrayStoreException if any element is not a String.
		return cacheChannelArticles(Arrays.copyOf(params, params.length, String[].class));

	}

	protected Boolean cacheChannelArticles(String... params) {

		if (cancelRequested) {
			publishProgress(new Object[] { -1 });
			return false;
		}

		String url = params[0];
		// At least two parameters are required, and the second must parse as an int or parseInt
		// throws NumberFormatException; type 2 loads through loadChannelStats, any other number
		// through loadChannelItems.
		int resourceType = Integer.parseInt(params[1]);
		List<RssChannelItemInfo> channels = new ArrayList<RssChannelItemInfo>();
		if (resourceType == 2) {
			NPDataParser.loadChannelStats(url, channels);
		} else {
			NPDataParser.loadChannelItems(url, channels);
		}
		
		int cachedArticles = 0;
		int totalArticles = channels.size();

		for (RssChannelItemInfo channel : channels) {

			if (cancelRequested) {
				publishProgress(new Object[] { -1 });
				return false;
			}

			publishProgress(new Object[] { channel });

			RssSiteInfo site = siteStore.findById(channel.getId());
			if (site != null
					&& site.getArticle() != null) {
				// Items that are already stored leave the denominator, so the percentage counts
				// only items that need a download: with 10 items of which 2 are stored,
				// totalArticles becomes 8, and after 4 downloads 4 * 100 / 8 reports 50.
				totalArticles--;
				if (cachedArticles > 0) {
					publishProgress(new Object[] { cachedArticles * 100 / totalArticles });
				}
				continue;
			} else {

				String newsUrl = channel.getLink();

				if (StringUtils3.isEmpty(newsUrl)) {
					if (channel.getResourceType() == 2) {
						try {
							if (NPDataParser.resolveCloudLink(channel)) {
								newsUrl = channel.getLink();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A JSONException while resolving a link ends the whole run with
							// false.
							return false;
						}
					} else {
						try {
							if (NPDataParser.resolveWebLink(channel)) {
								newsUrl = channel.getLink();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return false;
						}
					}

				}

				// An item whose link is still empty after resolving ends the run with false, and
				// later items are never visited.
				if (StringUtils3.isEmpty(newsUrl)) {
					return false;
				}

				RssNewsDetailInfo detail = NPDataParser.fetchArticle(channel, newsUrl);
				if (siteStore != null) {
					RssSiteInfo siteInfo = RssInfoConverter.toSiteInfo(detail);
					siteStore.save(siteInfo);
				}
			}

			cachedArticles++;

			publishProgress(new Object[] { cachedArticles * 100 / totalArticles });
		}

		// False here covers both an empty listing and one whose items were all already stored,
		// after 100 has been reported.
		if (cachedArticles == 0) {
			publishProgress(new Object[] { 100 });
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Object results) {
		finishTask((Boolean)results);
	}

	protected void finishTask(Boolean result) {
		if (null != listener) {
			listener.onPostExecute(result);
		}

		// Clearing the listener after delivery stops a finished task from calling back again.
		listener = null;
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		
		if (listener != null) {
			// Only the first element of each publishProgress array is forwarded.
			listener.onUpdateProgress(values[0]);
		}
	}

    @Override
    protected void onCancelled() {
        super.onCancelled();
		listener = null;
    }

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	public void setCancelRequested(boolean cancelRequested) {
		this.cancelRequested = cancelRequested;
	}

	public boolean isCancelRequested() {
		return cancelRequested;
	}

	public void setForceDownload(boolean forceDownload) {
		this.forceDownload = forceDownload;
	}

	public boolean isForceDownload() {
		return forceDownload;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isLoaded() {
		return loaded;
	}
}
