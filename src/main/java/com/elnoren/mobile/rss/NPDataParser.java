package com.elnoren.mobile.rss;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.contentcenter.video.VideoInfo;
import com.elnoren.video.document.AudioChannelInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the content-center, newspaper, RSS and subscription replies of the server into the app's
 * models. Every reply is a JSON object
 * <pre>{"result":1, "errorMsg":"...", "msg":[item, ...] or {object}, "count":N, "page":I, "pageCount":P}</pre>
 * result 1 is success; msg holds the items, each with the field names of its model class;
 * count is the number of items in all, page the page read and pageCount the number of pages.
 * The item lists are filled in place; a failed request leaves them as they were.
 */
public class NPDataParser {

    /** loadFavorites / loadCloudSubscriptions: the list was read. */
    public static final int RESULT_OK = 1;
    /** loadFavorites / loadCloudSubscriptions: the request or its reply failed. */
    public static final int RESULT_FAILED = 2;

    private NPDataParser() {
    }

    /**
     * The reply of the url when it is a JSON object with result 1, else null.
     */
    private static JSONObject fetch(String url) {
        try {
            String body = NetworkUtils2.getContent(url);
            if (StringUtils3.isEmpty(body)) {
                return null;
            }
            JSONObject reply = new JSONObject(body);
            return reply.optInt("result") == 1 ? reply : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static <T> T toModel(JSONObject json, Class<T> type) {
        return GsonHelper.getInstance().fromJson(json.toString(), type);
    }

    /**
     * Adds each item of the reply's msg array, read as the given class, to the list.
     */
    private static <T> List<T> readItems(JSONObject reply, Class<T> type, List<? super T> out) {
        List<T> items = new ArrayList<T>();
        JSONArray array = reply.optJSONArray("msg");
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                items.add(toModel(json, type));
            }
        }
        out.addAll(items);
        return items;
    }

    private static int countOf(JSONObject reply, int listSize) {
        return reply.optInt("count", listSize);
    }

    /**
     * The paging of a reply: total = count, starred = pageCount, read = the page it is (page),
     * unread as the reply gives it.
     */
    private static RssChannelStats statsOf(JSONObject reply, int listSize) {
        RssChannelStats stats = new RssChannelStats();
        int count = countOf(reply, listSize);
        int pageCount = reply.optInt("pageCount", 1);
        stats.setTotal(count);
        stats.setStarred(pageCount);
        stats.setUnread(reply.optInt("unread"));
        stats.setRead(reply.optInt("page", 1));
        stats.setLabel(reply.optString("label", null));
        stats.setTotalCount(count);
        stats.setPageCount(pageCount);
        stats.setPageSize(listSize);
        return stats;
    }

    // ---- catalogues and channels ----

    public static void parseCatas(String url, List<RssCataInfo> list) {
        JSONObject reply = fetch(url);
        if (reply != null) {
            readItems(reply, RssCataInfo.class, list);
        }
    }

    public static void parseCataInfos(String url, List<RssCataInfo> list) {
        parseCatas(url, list);
    }

    /**
     * The channels of a catalogue; returns the number of channels in all, 0 when the request failed.
     */
    public static int parseChannels(String url, List<RssChannelInfo> list) {
        JSONObject reply = fetch(url);
        if (reply == null) {
            return 0;
        }
        List<RssChannelInfo> items = readItems(reply, RssChannelInfo.class, list);
        return countOf(reply, items.size());
    }

    public static void loadChannelList(String url, List<RssChannelInfo> list) {
        parseChannels(url, list);
    }

    /**
     * The newspapers of an area or of the whole list, each keeping its JSON; null when the
     * request failed.
     */
    public static RssChannelStats parseChannels(String url, ArrayList<NPChannelInfo> list) {
        JSONObject reply = fetch(url);
        if (reply == null) {
            return null;
        }
        JSONArray array = reply.optJSONArray("msg");
        int size = 0;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    NPChannelInfo channel = toModel(json, NPChannelInfo.class);
                    channel.setJsonStr(json.toString());
                    list.add(channel);
                    size++;
                }
            }
        }
        return statsOf(reply, size);
    }

    /**
     * The newspaper areas; returns how many were read.
     */
    public static int parseAreas(String url, ArrayList<NPAreaInfo> list) {
        JSONObject reply = fetch(url);
        if (reply == null) {
            return 0;
        }
        return readItems(reply, NPAreaInfo.class, list).size();
    }

    /**
     * The resources of a content-center page: catalogues when isCata is 1, else channels and apps
     * (an item with an "aid" is an app). Items are given the resource type resType unless it is
     * -1. Returns the number of resources in all, 0 when the request failed.
     */
    public static int parseResources(String url, List<IResourceInfo> list, int resType, int isCata) {
        JSONObject reply = fetch(url);
        if (reply == null) {
            return 0;
        }
        JSONArray array = reply.optJSONArray("msg");
        int size = 0;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                if (isCata == 1) {
                    RssCataInfo cata = toModel(json, RssCataInfo.class);
                    if (resType != -1) {
                        cata.setResourceType(resType);
                    }
                    list.add(cata);
                } else if (json.has("aid")) {
                    list.add(toModel(json, AppInfo.class));
                } else {
                    RssChannelInfo channel = toModel(json, RssChannelInfo.class);
                    channel.setJsonStr(json.toString());
                    if (resType != -1) {
                        channel.setResourceType(resType);
                    }
                    list.add(channel);
                }
                size++;
            }
        }
        return countOf(reply, size);
    }

    /**
     * The audiobook channels of a catalogue, each keeping its JSON; null when the request failed.
     */
    public static RssChannelStats parseAudioChannels(String url, ArrayList<AudioChannelInfo> list) {
        JSONObject reply = fetch(url);
        if (reply == null) {
            return null;
        }
        JSONArray array = reply.optJSONArray("msg");
        int size = 0;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    AudioChannelInfo channel = toModel(json, AudioChannelInfo.class);
                    channel.setJsonStr(json.toString());
                    list.add(channel);
                    size++;
                }
            }
        }
        return statsOf(reply, size);
    }

    public static RssChannelStats parseVideoChannels(String url, ArrayList<VideoInfo> list) {
        return parseVideoList(url, list);
    }

    public static RssChannelStats parseVideoList(String url, List<VideoInfo> list) {
        JSONObject reply = fetch(url);
        if (reply == null) {
            return null;
        }
        JSONArray array = reply.optJSONArray("msg");
        int size = 0;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    VideoInfo video = toModel(json, VideoInfo.class);
                    video.setJsonStr(json.toString());
                    list.add(video);
                    size++;
                }
            }
        }
        return statsOf(reply, size);
    }

    // ---- channel items and articles ----

    public static RssChannelStats parseChannelItems(String url, List<RssChannelItemInfo> list) {
        JSONObject reply = fetch(url);
        if (reply == null) {
            return null;
        }
        return statsOf(reply, readItems(reply, RssChannelItemInfo.class, list).size());
    }

    public static RssChannelStats loadChannelStats(String url, List<RssChannelItemInfo> list) {
        return parseChannelItems(url, list);
    }

    public static void loadChannelItems(String url, List<RssChannelItemInfo> list) {
        parseChannelItems(url, list);
    }

    /**
     * A page of a site's items, with its page index and page count.
     */
    public static SitePagingInfo parseItems(String url, List<RssChannelItemInfo> list) {
        SitePagingInfo pager = new SitePagingInfo();
        JSONObject reply = fetch(url);
        if (reply == null) {
            return pager;
        }
        int size = readItems(reply, RssChannelItemInfo.class, list).size();
        pager.setPageIndex(reply.optInt("page"));
        pager.setPageCount(reply.optInt("pageCount", 1));
        pager.setTotalCount(countOf(reply, size));
        pager.setPageSize(size);
        return pager;
    }

    /**
     * Asks the server for the link of a newspaper item that came without one; true when the item
     * now has a link.
     */
    public static boolean resolveCloudLink(RssChannelItemInfo item) throws JSONException {
        return resolveLink(item, ApiUrls.getServer() + "/apps/rss/cloudLink");
    }

    /**
     * Asks the server for the web link of an item that came without one; true when the item now
     * has a link.
     */
    public static boolean resolveWebLink(RssChannelItemInfo item) throws JSONException {
        return resolveLink(item, ApiUrls.getServer() + "/apps/rss/webLink");
    }

    private static boolean resolveLink(RssChannelItemInfo item, String base) throws JSONException {
        String url = base + "?chnlUuid=" + NetworkUtils2.encode(item.getChnlUuid() == null ? "" : item.getChnlUuid())
                + "&id=" + NetworkUtils2.encode(item.getId() == null ? "" : item.getId());
        String body = NetworkUtils2.getContent(url);
        if (StringUtils3.isEmpty(body)) {
            return false;
        }
        JSONObject reply = new JSONObject(body);
        if (reply.optInt("result") != 1) {
            return false;
        }
        JSONObject msg = reply.optJSONObject("msg");
        String link = msg != null ? msg.optString("link") : reply.optString("link");
        if (StringUtils3.isEmpty(link)) {
            return false;
        }
        item.setLink(link);
        return true;
    }

    /**
     * The article of a channel item: the item's fields with the text read from newsUrl. A JSON
     * reply gives the article in msg (or, with "article" missing, in its "content"); any other
     * reply is the article itself. The article stays null when nothing could be read.
     */
    public static RssNewsDetailInfo fetchArticle(RssChannelItemInfo item, String newsUrl) {
        RssNewsDetailInfo detail = new RssNewsDetailInfo();
        detail.setId(item.getId());
        detail.setTitle(item.getTitle());
        detail.setChnlUuid(item.getChnlUuid());
        detail.setCataId(item.getCataId());
        detail.setAdrCover(item.getAdrCover());
        detail.setIphCover(item.getIphCover());
        detail.setDescription(item.getDescription());
        detail.setPubDate(item.getPubDate());
        detail.setInsertTime(item.getInsertTime());
        detail.setAuthor(item.getAuthor());
        detail.setResourceType(item.getResourceType());
        detail.setSource(item.getSource());
        detail.setSourceUrl(item.getSourceUrl());
        detail.setVersion(item.getVersion());
        detail.setLink(newsUrl);
        String body;
        try {
            body = NetworkUtils2.getContent(newsUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return detail;
        }
        if (StringUtils3.isEmpty(body)) {
            return detail;
        }
        String trimmed = body.trim();
        if (!trimmed.startsWith("{")) {
            detail.setArticle(body);
            return detail;
        }
        try {
            JSONObject reply = new JSONObject(trimmed);
            JSONObject msg = reply.optJSONObject("msg");
            JSONObject json = msg != null ? msg : reply;
            String article = json.optString("article", json.optString("content", null));
            detail.setArticle(article);
            if (json.has("title")) {
                detail.setTitle(json.optString("title"));
            }
            if (json.has("source")) {
                detail.setSource(json.optString("source"));
            }
            if (json.has("sourceUrl")) {
                detail.setSourceUrl(json.optString("sourceUrl"));
            }
            if (json.has("pubDate")) {
                detail.setPubDate(json.optString("pubDate"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detail;
    }

    // ---- subscriptions, favourites, settings, books ----

    /**
     * The user's subscriptions kept in the cloud; RESULT_OK, or RESULT_FAILED when they could not
     * be read.
     */
    public static int loadCloudSubscriptions(String url, List<RssCloudSubscriptionInfo> list) {
        JSONObject reply = fetch(url);
        if (reply == null) {
            return RESULT_FAILED;
        }
        readItems(reply, RssCloudSubscriptionInfo.class, list);
        return RESULT_OK;
    }

    /**
     * The user's favourite articles kept in the cloud; RESULT_OK, or RESULT_FAILED when they
     * could not be read.
     */
    public static int loadFavorites(String url, List<RssFavoriteInfo> list) {
        JSONObject reply = fetch(url);
        if (reply == null) {
            return RESULT_FAILED;
        }
        readItems(reply, RssFavoriteInfo.class, list);
        return RESULT_OK;
    }

    /**
     * The name, link and cover of a site; null when the request failed.
     */
    public static RssSiteSettings parseSiteSettings(String url) {
        JSONObject reply = fetch(url);
        if (reply == null || reply.optJSONObject("msg") == null) {
            return null;
        }
        return toModel(reply.optJSONObject("msg"), RssSiteSettings.class);
    }

    /**
     * The download links of a book, added to the list. The link to use is picked from them by the
     * caller, so this returns none (null).
     */
    public static String parseBookDetailUrls(String url, List<BookDetailUrlInfo> list) {
        JSONObject reply = fetch(url);
        if (reply != null) {
            readItems(reply, BookDetailUrlInfo.class, list);
        }
        return null;
    }
}
