/*
 * Loads the article body for one item. The constructor copies the item's fields into a detail.
 * Online, the raw page at the item's link is downloaded through NetworkUtils2 and saved to the
 * site DAO; offline, the stored article is read from the site DAO. Both paths set the favorite
 * flag when the favorite DAO holds the id. The listener receives the detail, or null when offline
 * and nothing was stored.
 */
package com.elnoren.mobile.rss;

import android.content.Context;

import com.elnoren.mobile.rss.dao.RssFavoriteDao;
import com.elnoren.mobile.rss.dao.SiteNewsDao;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

public class RssNewsDetailLoadTask extends MyAsyncTask {

	private TaskCallback listener;
	private RssNewsDetailInfo detail;
	private SiteNewsDao siteStore;
	private RssFavoriteDao favoriteStore;

	private Context context;

	private boolean forceReload = false;

	private String sourceTag;

	public RssNewsDetailLoadTask(Context context, RssChannelItemInfo item) {
		this.context = context;

		this.detail = new RssNewsDetailInfo();

		this.detail.setId(item.getId());
		this.detail.setLink(item.getLink());
		this.detail.setDescription(item.getDescription());
		this.detail.setTitle(item.getTitle());
		this.detail.setPubDate(item.getPubDate());
		this.detail.setAdrCover(item.getAdrCover());
		this.detail.setAuthor(item.getAuthor());
		this.detail.setResourceType(item.getResourceType());
		this.detail.setIphCover(item.getIphCover());

	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchArticle((Void[]) params);

	}

	protected Void fetchArticle(Void... params) {
		boolean networkAvailable = NetworkUtils2.isNetworkAvailable(context);
		// The network check picks one path: an online download failure does not fall back to the
		// cache, and the detail is delivered without an article.
		if (networkAvailable) {
			downloadArticle();
		} else {
			if (!loadCachedArticle(this.detail.getId())) {
				this.detail = null;
			}
		}

		return null;
	}

	private boolean loadCachedArticle(String id) {
		if (siteStore != null) {
			RssSiteInfo site = siteStore.findById(id);
			if (site != null) {
				String article = site.getArticle();
				if (article != null && !article.equals("")) {
					detail.setArticle(article);
					// Only the side effect is used: isFavorite sets the detail's favorite flag.
					isFavorite(id);
					return true;
				}
			}
		}
		
		return false;
	}

	private boolean isFavorite(String newsId) {
		if (favoriteStore != null) {
			RssFavoriteInfo favorite = favoriteStore.findByNewsId(newsId);
			if (favorite != null) {
				detail.setFavorite(true);
				return true;
			}
		}
		return false;
	}

	private boolean downloadArticle() {
		boolean loaded = false;

		String link = this.detail.getLink();
		if (link != null && !link.equals("")) {
			// 抓取新闻页
			String article = NetworkUtils2.fetchContent(NetworkUtils2.prepareRequest(link));

			if (article != null && !article.equals("")) {
				loaded = true;
				// 是否收藏
				isFavorite(this.detail.getId());
				this.detail.setArticle(article);
				// Saving is skipped once the task is cancelled, though the detail still holds the
				// article.
				if (siteStore != null && !isCancelled()) {
					RssSiteInfo site = RssInfoConverter.toSiteInfo(this.detail);
					siteStore.save(site);
				}

			} else {
				loaded = false;
			}
		} else {
			loaded = false;
		}
		return loaded;
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((String[]) values);
	}

	protected void reportProgress(String... values) {
		if (isCancelled())
			return;
	}

	@Override
	protected void onPostExecute(Object result) {
		finishTask((Void) result);
	}

	protected void finishTask(Void result) {
		super.onPostExecute(result);
		if (null != listener) {
			// The listener receives the detail field, not the Void result.
			listener.onPostExecute(detail);
		}
		listener = null;
		context = null;
	}

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	public void setSiteStore(SiteNewsDao siteStore) {
		this.siteStore = siteStore;
	}

	public void setFavoriteStore(RssFavoriteDao favoriteStore) {
		this.favoriteStore = favoriteStore;
	}

	public boolean isForceReload() {
		return forceReload;
	}

	public void setForceReload(boolean forceReload) {
		this.forceReload = forceReload;
	}

	public void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}

	public String getSourceTag() {
		return sourceTag;
	}

}
