/*
 * Loads one article for a channel item by trying the favorite DAO, then the site DAO, then the
 * network through NPDataParser, saving any downloaded detail to the site DAO. The first parameter
 * must be the item. The listener receives the detail, or null when nothing was found or the
 * article text is empty. setIgnoreCache(true) or setCacheEnabled(false) skips both local lookups.
 */
package com.elnoren.mobile.rss;

import android.content.Context;
import android.util.Log;

import com.elnoren.core.util.StringUtil;
import com.elnoren.mobile.rss.dao.RssFavoriteDao;
import com.elnoren.mobile.rss.dao.SiteNewsDao;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import org.json.JSONException;

public class RssArticleLoadTask extends MyAsyncTask {

    private boolean ignoreCache = false;
    private boolean cacheEnabled = true;
    private TaskCallback listener;

    private SiteNewsDao siteStore;
    private RssFavoriteDao favoriteStore;

    private final String logTag = RssArticleLoadTask.class.getSimpleName();

    /**
     * The Context argument is not stored.
     */
    public RssArticleLoadTask(Context context) {
    }

    @Override
    protected void onPreExecute() {
        if (null != listener) {
            listener.onPreExecute();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // This cast succeeds only when execute was given an array created as RssChannelItemInfo[];
        // an Object[] holding items throws ClassCastException.
        return loadArticle((RssChannelItemInfo[]) params);
    }

    protected RssNewsDetailInfo loadArticle(RssChannelItemInfo... params) {

        RssChannelItemInfo channel = params[0];

        RssNewsDetailInfo detail;

        detail = loadFromLocal(channel);

        if (detail != null) {
            // The item's resource type overrides whatever the stored copy held.
            detail.setResourceType(channel.getResourceType());
            return detail;
        }

        String newsUrl = channel.getLink();


        if (StringUtil.isEmpty(newsUrl)) {

            // Type 2 resolves the link through the cloud, other types through the web; both write
            // the link into the channel, which is then read back.
            if (channel.getResourceType() == 2) {
                // 先从服务端获取新闻链接
                try {
                    if (NPDataParser.resolveCloudLink(channel)) {
                        newsUrl = channel.getLink();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSONException yields null, which the listener receives as null.
                    return null;
                }
            } else {
                try {
                    if (NPDataParser.resolveWebLink(channel)) {
                        newsUrl = channel.getLink();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

        }

        if (StringUtil.isEmpty(newsUrl)) {
            return null;
        }

        Log.i(logTag, "article load url:" + newsUrl);

        // The fetched detail is saved whether or not its article is empty; finishTask decides what
        // the listener sees.
        detail = NPDataParser.fetchArticle(channel, newsUrl);
        if (siteStore != null) {
            RssSiteInfo site = RssInfoConverter.toSiteInfo(detail);
            siteStore.save(site);
        }

        return detail;
    }

    private RssNewsDetailInfo loadFromLocal(RssChannelItemInfo channel) {

        RssNewsDetailInfo detail = null;

        // Either flag skips the favorite and site lookups alike.
        if (!cacheEnabled || ignoreCache) {
            return detail;
        }

        // 先从收藏集里面读取
        if (favoriteStore != null) {
            // The item id is used as the news id; a favorite hit returns without checking its
            // article, though finishTask still maps empty text to null.
            RssFavoriteInfo favoriteInfo = favoriteStore.findByNewsId(channel.getId());

            if (favoriteInfo != null) {
                detail = RssInfoConverter.favoriteToNewsDetailInfo(favoriteInfo);
                detail.setFavorite(true);
                return detail;
            }
        }

        if (siteStore != null) {
            RssSiteInfo site = siteStore.findById(channel.getId());

            detail = RssInfoConverter.siteToNewsDetailInfo(site);
            if (detail != null) {
                // 订阅号挂划栏id
                detail.setChnlUuid(channel.getChnlUuid());

                // Both version branches return the stored detail only when its article text is
                // non-empty; otherwise the lookup falls through to null and the network path runs.
                if (detail.getVersion() == 0) {
                    if (!StringUtil.isEmpty(detail.getArticle())) {
                        detail.setFavorite(false);
                        return detail;
                    }
                } else {
                    if (!StringUtil.isEmpty(detail.getArticle())) {
                        detail.setFavorite(false);
                        return detail;
                    }
                }

            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(
            Object[] news) {
        reportProgress((RssNewsDetailInfo[]) news);
    }

    protected void reportProgress(RssNewsDetailInfo... news) {
        // Progress is never forwarded to the listener.
        if (isCancelled())
            return;
    }

    @Override
    protected void onPostExecute(Object news) {
        finishTask((RssNewsDetailInfo) news);
    }

    protected void finishTask(RssNewsDetailInfo news) {
        super.onPostExecute(news);
        if (null != listener) {

            // An empty article is delivered as null, the same as a failed load.
            if (news == null || StringUtil.isEmpty(news.getArticle())) {
                listener.onPostExecute(null);
            } else {
                listener.onPostExecute(news);
            }
        }
        listener = null;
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

    public boolean isIgnoreCache() {
        return ignoreCache;
    }

    public void setIgnoreCache(boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
    }

    /**
     * Control whether using article cache in local storage.
     *
     * @param cacheEnabled flag to indicate using cache or not.
     *
     */
    public void setCacheEnabled(boolean cacheEnabled){
    	this.cacheEnabled = cacheEnabled;
	}

}
