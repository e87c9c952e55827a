/*
 * Static mappers that copy fields between the feed, favorite, collection, search and channel
 * record types used by the RSS tasks. Every method returns null for null input and otherwise
 * builds a new target object field by field; the subscription mapper also picks the id and cover.
 * Several mappings rename fields on the way, such as description to abstracts and pubDate to
 * pubData. The three channel mappers fix the resource type at 2, 3 or 4.
 */
package com.elnoren.mobile.rss;

import com.elnoren.mobile.contentcenter.video.VideoInfo;
import com.elnoren.video.document.AudioChannelInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;

public class RssInfoConverter {
	
	/**
	 * Turns a stored collection record back into a channel: siteId becomes uuid, siteName the
	 * channel name, cover the image URL and order the sort order, and the audio episode count is
	 * restored. The record's owner, unit and update time are not carried.
	 */
	public static RssChannelInfo toChannelInfo(RssCollectionsInfo collectionsInfo) {
		if (collectionsInfo == null) {
			return null;
		}
		RssChannelInfo channelInfo = new RssChannelInfo();
		channelInfo.setUuid(collectionsInfo.getSiteId());
		channelInfo.setChannel(collectionsInfo.getSiteName());
		channelInfo.setImgUrl(collectionsInfo.getCover());
		channelInfo.setResourceType(collectionsInfo.getResourceType());
		channelInfo.setCataName(collectionsInfo.getCateId());
		channelInfo.setLogoUrl(collectionsInfo.getLogoUrl());
		channelInfo.setSorder(collectionsInfo.getOrder());
		channelInfo.setEpisode(collectionsInfo.getAudioEpisode());
		channelInfo.setMsg(collectionsInfo.getMsg());
		
		
		return channelInfo;
	}
	
	/**
	 * Used by FeedParseTask to store a parsed item: iphCover becomes the cover, pubDate goes to
	 * pubData and description to abstracts. The item's link and reVersion are not carried;
	 * toNpSiteInfo keeps both.
	 */
	public static RssSiteInfo toSiteInfo(RssChannelItemInfo rssChannelItemInfo) {
		if (rssChannelItemInfo == null) {
			return null;
		}
		RssSiteInfo rssSiteInfo = new RssSiteInfo();
		rssSiteInfo.setId(rssChannelItemInfo.getId());
		rssSiteInfo.setTitle(rssChannelItemInfo.getTitle());
		rssSiteInfo.setCover(rssChannelItemInfo.getIphCover());
		rssSiteInfo.setInsertTime(rssChannelItemInfo.getInsertTime());
		rssSiteInfo.setPubData(rssChannelItemInfo.getPubDate());
		rssSiteInfo.setAbstracts(rssChannelItemInfo.getDescription());
		rssSiteInfo.setResourceType(rssChannelItemInfo.getResourceType());
		rssSiteInfo.setSource(rssChannelItemInfo.getSource());
		rssSiteInfo.setSourceUrl(rssChannelItemInfo.getSourceUrl());
		rssSiteInfo.setVersion(rssChannelItemInfo.getVersion());
		
		return rssSiteInfo;
	}
	
	/**
	 * Same mapping as toSiteInfo but into NPSiteInfo, and it also copies the link into articleLink
	 * and reVersion into reversion.
	 */
	public static NPSiteInfo toNpSiteInfo(RssChannelItemInfo rssChannelItemInfo) {
		if (rssChannelItemInfo == null) {
			return null;
		}
		NPSiteInfo rssSiteInfo = new NPSiteInfo();
		rssSiteInfo.setId(rssChannelItemInfo.getId());
		rssSiteInfo.setTitle(rssChannelItemInfo.getTitle());
		rssSiteInfo.setCover(rssChannelItemInfo.getIphCover());
		rssSiteInfo.setInsertTime(rssChannelItemInfo.getInsertTime());
		rssSiteInfo.setPubData(rssChannelItemInfo.getPubDate());
		rssSiteInfo.setResourceType(rssChannelItemInfo.getResourceType());
		rssSiteInfo.setAbstracts(rssChannelItemInfo.getDescription());
		rssSiteInfo.setArticleLink(rssChannelItemInfo.getLink());
		rssSiteInfo.setSource(rssChannelItemInfo.getSource());
		rssSiteInfo.setSourceUrl(rssChannelItemInfo.getSourceUrl());
		rssSiteInfo.setVersion(rssChannelItemInfo.getVersion());
		rssSiteInfo.setReversion(rssChannelItemInfo.getReVersion());
		
		
		return rssSiteInfo;
	}
	
	/**
	 * Maps a detail view into a site record; unlike toSiteInfo it keeps the article body and link,
	 * but the resource type is not set.
	 */
	public static RssSiteInfo newsDetailToSiteInfo(RssNewsDetailInfo rssNewsDetailInfo) {
		if (rssNewsDetailInfo == null) {
			return null;
		}
		RssSiteInfo rssSiteInfo = new RssSiteInfo();
		rssSiteInfo.setId(rssNewsDetailInfo.getId());
		rssSiteInfo.setTitle(rssNewsDetailInfo.getTitle());
		rssSiteInfo.setCover(rssNewsDetailInfo.getIphCover());
		rssSiteInfo.setInsertTime(rssNewsDetailInfo.getInsertTime());
		rssSiteInfo.setPubData(rssNewsDetailInfo.getPubDate());
		rssSiteInfo.setAbstracts(rssNewsDetailInfo.getDescription());
		rssSiteInfo.setArticle(rssNewsDetailInfo.getArticle());
		rssSiteInfo.setArticleLink(rssNewsDetailInfo.getLink());
		rssSiteInfo.setSource(rssNewsDetailInfo.getSource());
		rssSiteInfo.setSourceUrl(rssNewsDetailInfo.getSourceUrl());
		rssSiteInfo.setVersion(rssNewsDetailInfo.getVersion());
		
		return rssSiteInfo;
	}
	
	/**
	 * Used by the site list tasks to turn each stored row into a list item. The single stored
	 * cover fills both adrCover and iphCover, the channel uuid is set to null, and articleLink
	 * goes back to link.
	 */
	public static RssChannelItemInfo siteToChannelItemInfo(RssSiteInfo rssSiteInfo) {
		if (rssSiteInfo == null) {
			return null;
		}
		RssChannelItemInfo rssChannelItemInfo = new RssChannelItemInfo();
		rssChannelItemInfo.setAdrCover(rssSiteInfo.getCover());
		rssChannelItemInfo.setChnlUuid(null);
		rssChannelItemInfo.setArticle(rssSiteInfo.getArticle());
		rssChannelItemInfo.setDescription(rssSiteInfo.getAbstracts());
		rssChannelItemInfo.setId(rssSiteInfo.getId());
		rssChannelItemInfo.setInsertTime(rssSiteInfo.getInsertTime());
		rssChannelItemInfo.setIphCover(rssSiteInfo.getCover());
		rssChannelItemInfo.setLink(rssSiteInfo.getArticleLink());
		rssChannelItemInfo.setResourceType(rssSiteInfo.getResourceType());
		rssChannelItemInfo.setPubDate(rssSiteInfo.getPubData());
		rssChannelItemInfo.setTitle(rssSiteInfo.getTitle());
		rssChannelItemInfo.setSource(rssSiteInfo.getSource());
		rssChannelItemInfo.setSourceUrl(rssSiteInfo.getSourceUrl());
		rssChannelItemInfo.setReVersion(rssSiteInfo.getReversion());
		rssChannelItemInfo.setVersion(rssSiteInfo.getVersion());
		
		return rssChannelItemInfo;
	}
	
	/**
	 * Builds a detail view from a stored row with the same cover duplication and null channel uuid
	 * as siteToChannelItemInfo; resource type and reversion are not set.
	 */
	public static RssNewsDetailInfo siteToNewsDetailInfo(RssSiteInfo rssSiteInfo) {
		if (rssSiteInfo == null) {
			return null;
		}
		RssNewsDetailInfo rssNewsDetailInfo = new RssNewsDetailInfo();
		rssNewsDetailInfo.setAdrCover(rssSiteInfo.getCover());
		rssNewsDetailInfo.setChnlUuid(null);
		rssNewsDetailInfo.setDescription(rssSiteInfo.getAbstracts());
		rssNewsDetailInfo.setId(rssSiteInfo.getId());
		rssNewsDetailInfo.setInsertTime(rssSiteInfo.getInsertTime());
		rssNewsDetailInfo.setIphCover(rssSiteInfo.getCover());
		rssNewsDetailInfo.setLink(rssSiteInfo.getArticleLink());
		rssNewsDetailInfo.setPubDate(rssSiteInfo.getPubData());
		rssNewsDetailInfo.setTitle(rssSiteInfo.getTitle());
		rssNewsDetailInfo.setArticle(rssSiteInfo.getArticle());
		rssNewsDetailInfo.setSource(rssSiteInfo.getSource());
		rssNewsDetailInfo.setSourceUrl(rssSiteInfo.getSourceUrl());
		rssNewsDetailInfo.setVersion(rssSiteInfo.getVersion());
		
		return rssNewsDetailInfo;
	}
	
	/**
	 * Opens a saved favorite as a detail view: newsId becomes the id, detailUrl the link, and the
	 * one cover fills both cover fields.
	 */
	public static RssNewsDetailInfo favoriteToNewsDetailInfo(RssFavoriteInfo rssFavoriteInfo) {
		if (rssFavoriteInfo == null) {
			return null;
		}
		RssNewsDetailInfo rssNewsDetailInfo = new RssNewsDetailInfo();
		rssNewsDetailInfo.setAdrCover(rssFavoriteInfo.getCover());
		rssNewsDetailInfo.setChnlUuid(null);
		rssNewsDetailInfo.setDescription(rssFavoriteInfo.getAbstracts());
		rssNewsDetailInfo.setId(rssFavoriteInfo.getNewsId());
		rssNewsDetailInfo.setInsertTime(rssFavoriteInfo.getInsertTime());
		rssNewsDetailInfo.setIphCover(rssFavoriteInfo.getCover());
		rssNewsDetailInfo.setLink(rssFavoriteInfo.getDetailUrl());
		rssNewsDetailInfo.setPubDate(rssFavoriteInfo.getPubData());
		rssNewsDetailInfo.setTitle(rssFavoriteInfo.getTitle());
		rssNewsDetailInfo.setArticle(rssFavoriteInfo.getArticle());
		rssNewsDetailInfo.setSource(rssFavoriteInfo.getSource());
		rssNewsDetailInfo.setSourceUrl(rssFavoriteInfo.getSourceUrl());
		rssNewsDetailInfo.setVersion(rssFavoriteInfo.getVersion());
		
		return rssNewsDetailInfo;
	}
	
	/**
	 * Used by the favorite tasks to list favorites. Unlike favoriteToNewsDetailInfo, link is set
	 * to null and the favorite's detailUrl goes to the deatilUrl field instead; category id,
	 * channel uuid, author and isbn are kept.
	 */
	public static RssChannelItemInfo favoriteToChannelItemInfo(RssFavoriteInfo rssFavoriteInfo) {
		if (rssFavoriteInfo == null) {
			return null;
		}
		RssChannelItemInfo rssChannelItemInfo = new RssChannelItemInfo();
		rssChannelItemInfo.setAdrCover(rssFavoriteInfo.getCover());
		rssChannelItemInfo.setCataId(rssFavoriteInfo.getCataId());
		rssChannelItemInfo.setChnlUuid(rssFavoriteInfo.getChnlUuid());
		rssChannelItemInfo.setDescription(rssFavoriteInfo.getAbstracts());
		rssChannelItemInfo.setId(rssFavoriteInfo.getNewsId());
		rssChannelItemInfo.setInsertTime(rssFavoriteInfo.getInsertTime());
		rssChannelItemInfo.setIphCover(rssFavoriteInfo.getCover());
		rssChannelItemInfo.setLink(null);
		rssChannelItemInfo.setPubDate(rssFavoriteInfo.getPubData());
		rssChannelItemInfo.setResourceType(rssFavoriteInfo.getResourceType());
		rssChannelItemInfo.setTitle(rssFavoriteInfo.getTitle());
		rssChannelItemInfo.setArticle(rssFavoriteInfo.getArticle());
		rssChannelItemInfo.setAuthor(rssFavoriteInfo.getAuthor());
		rssChannelItemInfo.setIsbn(rssFavoriteInfo.getIsbn());
		rssChannelItemInfo.setDeatilUrl(rssFavoriteInfo.getDetailUrl());
		rssChannelItemInfo.setSource(rssFavoriteInfo.getSource());
		rssChannelItemInfo.setSourceUrl(rssFavoriteInfo.getSourceUrl());
		rssChannelItemInfo.setVersion(rssFavoriteInfo.getVersion());
		
		return rssChannelItemInfo;
	}
	
	/**
	 * Presents a list item as a search result: the id becomes dxid, the author fills both author
	 * and kname, pubDate is passed as the year, and adrCover fills both coverUrl and imgLink.
	 */
	public static SearchResultInfo toSearchResultInfo(RssChannelItemInfo rssChannelItemInfo) {
		if (rssChannelItemInfo == null) {
			return null;
		}
		SearchResultInfo searchResultInfo = new SearchResultInfo();
		searchResultInfo.setDxid(rssChannelItemInfo.getId());
		searchResultInfo.setTitle(rssChannelItemInfo.getTitle());
		searchResultInfo.setAuthor(rssChannelItemInfo.getAuthor());
		searchResultInfo.setKname(rssChannelItemInfo.getAuthor());
		searchResultInfo.setIsbn(rssChannelItemInfo.getIsbn());
		searchResultInfo.setYear(rssChannelItemInfo.getPubDate());
		searchResultInfo.setDetailUrl(rssChannelItemInfo.getDeatilUrl());
		searchResultInfo.setIntroduce(rssChannelItemInfo.getDescription());
		searchResultInfo.setCoverUrl(rssChannelItemInfo.getAdrCover());
		searchResultInfo.setImgLink(rssChannelItemInfo.getAdrCover());
		
		return searchResultInfo;
	}
	
	/**
	 * Saves a detail view as a favorite, the inverse of favoriteToNewsDetailInfo: id becomes
	 * newsId, link becomes detailUrl and adrCover becomes the cover. Channel uuid, category id and
	 * resource type are kept for later listing.
	 */
	public static RssFavoriteInfo newsDetailToFavoriteInfo(RssNewsDetailInfo rssNewsDetailInfo) {
		if (rssNewsDetailInfo == null) {
			return null;
		}
		RssFavoriteInfo rssFavoriteInfo = new RssFavoriteInfo();
		rssFavoriteInfo.setAbstracts(rssNewsDetailInfo.getDescription());
		rssFavoriteInfo.setArticle(rssNewsDetailInfo.getArticle());
		rssFavoriteInfo.setCover(rssNewsDetailInfo.getAdrCover());
		rssFavoriteInfo.setInsertTime(rssNewsDetailInfo.getInsertTime());
		rssFavoriteInfo.setNewsId(rssNewsDetailInfo.getId());
		rssFavoriteInfo.setDetailUrl(rssNewsDetailInfo.getLink());
		rssFavoriteInfo.setPubData(rssNewsDetailInfo.getPubDate());
		rssFavoriteInfo.setTitle(rssNewsDetailInfo.getTitle());
		rssFavoriteInfo.setResourceType(rssNewsDetailInfo.getResourceType());
		rssFavoriteInfo.setSource(rssNewsDetailInfo.getSource());
		rssFavoriteInfo.setSourceUrl(rssNewsDetailInfo.getSourceUrl());
		rssFavoriteInfo.setChnlUuid(rssNewsDetailInfo.getChnlUuid());
		rssFavoriteInfo.setCataId(rssNewsDetailInfo.getCataId());
		rssFavoriteInfo.setVersion(rssNewsDetailInfo.getVersion());
		
		return rssFavoriteInfo;
	}
	
	
	
	/**
	 * Converts a cloud subscription into a local collection record with zeroed update time, order
	 * and offline flag, the subscription type as resource type, and the item count as audio
	 * episode.
	 */
	public static RssCollectionsInfo cloudSubscriptionToCollectionsInfo(RssCloudSubscriptionInfo rssCloudSubscriptionInfo) {
		if (rssCloudSubscriptionInfo == null) {
			return null;
		}
		RssCollectionsInfo rssCollectionsInfo = new RssCollectionsInfo();
		rssCollectionsInfo.setLogoUrl(rssCloudSubscriptionInfo.getLinkUrl());
		
		// For subscription type 5 the cover replaces the link URL as the logo and the record's
		// cover is not set; any other type keeps the link URL as logo and stores the cover.
		if(rssCloudSubscriptionInfo.getScribeType() == 5){
			rssCollectionsInfo.setLogoUrl(rssCloudSubscriptionInfo.getCover());
		} else {
			rssCollectionsInfo.setCover(rssCloudSubscriptionInfo.getCover());
		}
		
		rssCollectionsInfo.setLastUpdate(0);
		rssCollectionsInfo.setOrder(0);
		rssCollectionsInfo.setReadOffline(0);
		rssCollectionsInfo.setResourceType(rssCloudSubscriptionInfo.getScribeType());
		
		
		// prefer the uuid, fall back to the dxid
		if(StringUtils3.isEmpty(rssCloudSubscriptionInfo.getUuid())){
			// When both ids are empty the site id is never set, rather than being set to an empty
			// value.
			if(!StringUtils3.isEmpty(rssCloudSubscriptionInfo.getDxid())){
				rssCollectionsInfo.setSiteId(rssCloudSubscriptionInfo.getDxid());
			}
		}else{
			rssCollectionsInfo.setSiteId(rssCloudSubscriptionInfo.getUuid());
		}
		rssCollectionsInfo.setSiteName(rssCloudSubscriptionInfo.getName());
		
		
		rssCollectionsInfo.setAudioEpisode(rssCloudSubscriptionInfo.getItemCount());
		
		return rssCollectionsInfo;
	}
	
	/**
	 * Builds a resource type 2 channel from an NPChannelInfo: dxid becomes the uuid and npName the
	 * channel name. The category name is a fixed literal rather than taken from the input.
	 * CollectionSaveTask later persists these fields.
	 */
	public static RssChannelInfo npChannelToChannelInfo(NPChannelInfo channelInfo) {
		if (channelInfo == null) {
			return null;
		}
		
		RssChannelInfo rssChannelInfo = new RssChannelInfo();
		rssChannelInfo.setCataName("报纸");
		
		rssChannelInfo.setChannel(channelInfo.getNpName());
		rssChannelInfo.setUuid(channelInfo.getDxid());
		rssChannelInfo.setImgUrl(channelInfo.getCover());
		rssChannelInfo.setSorder(channelInfo.getSorder());
		
		rssChannelInfo.setResourceType(2);
		rssChannelInfo.setJsonStr(channelInfo.getJsonStr());
		
		return rssChannelInfo;
	}
	
	/**
	 * Builds a resource type 3 channel from a video entry; the video's id becomes the uuid and its
	 * owner goes into videoOwner. The JSON string is passed through as it is.
	 */
	public static RssChannelInfo videoChannelToChannelInfo(VideoInfo videoInfo) {
		if (videoInfo == null) {
			return null;
		}
		
		RssChannelInfo rssChannelInfo = new RssChannelInfo();
		rssChannelInfo.setCataName(videoInfo.getCataName());
		rssChannelInfo.setChannel(videoInfo.getName());
		rssChannelInfo.setImgUrl(videoInfo.getImgUrl());
		rssChannelInfo.setUuid(videoInfo.getId());
		
		
		rssChannelInfo.setResourceType(3);
		rssChannelInfo.setVideoOwner(videoInfo.getOwner());
		rssChannelInfo.setJsonStr(videoInfo.getJsonStr());
		
		return rssChannelInfo;
	}
	
	/**
	 * Builds a resource type 4 channel from an audio channel. The author is stored in videoOwner
	 * and the item count in episode; CollectionSaveTask saves that episode only for type 4, and
	 * toChannelInfo restores it.
	 */
	public static RssChannelInfo audioChannelToChannelInfo(AudioChannelInfo audiochannelInfo) {
		if (audiochannelInfo == null) {
			return null;
		}
		
		RssChannelInfo rssChannelInfo = new RssChannelInfo();
		rssChannelInfo.setCataName(audiochannelInfo.getCataid());
		rssChannelInfo.setChannel(audiochannelInfo.getName());
		rssChannelInfo.setUuid(audiochannelInfo.getDxid());
		rssChannelInfo.setResourceType(4);
		rssChannelInfo.setVideoOwner(audiochannelInfo.getAuthor());
		rssChannelInfo.setEpisode(audiochannelInfo.getItemCount());
		
		rssChannelInfo.setJsonStr(audiochannelInfo.getJsonStr());
		
		return rssChannelInfo;
	}
}
