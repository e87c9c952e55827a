/*
 * One favorite can be shared by several users through the comma-separated owner field. isOneOwner
 * tests membership by comparing whole pieces, and deleteOneOwner rebuilds the string without the
 * given id. All other members simply hold the item's values.
 */
package com.gartetor.document;

/**
 * A news item or resource the user keeps as a favorite. owner holds the ids of the users who keep it, separated by commas.
 */
public class RssFavoriteInfo {

	private String newsId;
	private String title;
	private String author;
	private String abstracts;
	private String article;
	private String cover;
	private String detailUrl;
	private String source;
	private String sourceUrl;
	private String pubData;
	private long insertTime;
	private int version;
	private String cataId;
	private String chnlUuid;
	private String isbn;
	private int resourceType;
	/**
	 * Example value: "12,34,56"; null or "" means no owner.
	 */
	private String owner;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getPubData() {
		return pubData;
	}

	public void setPubData(String pubData) {
		this.pubData = pubData;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public String getChnlUuid() {
		return chnlUuid;
	}

	public void setChnlUuid(String chnlUuid) {
		this.chnlUuid = chnlUuid;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Whether id is one of the comma-separated owners.
	 */
	public boolean isOneOwner(String id) {
		// A null or empty owner list has no members.
		if (owner == null || owner.equals("")) {
			return false;
		}
		// Whole pieces are compared without trimming: for "12,34", id "34" matches, "3" does not,
		// and "12, 34" would not match "34" because of the space.
		for (String str : owner.split(",")) {
			if (str.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes id from the owners; owner becomes "" when it was the only one.
	 */
	public void deleteOneOwner(String id) {
		// A null owner stays null rather than becoming "".
		if (owner == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String str : owner.split(",")) {
			// Every copy of id is dropped, and so are empty pieces, so "12,,34" without "12"
			// becomes "34".
			if (str.equals(id) || str.length() == 0) {
				continue;
			}
			// Commas go only between kept ids, so the result has no leading or trailing comma.
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(str);
		}
		// Example: "12,34,56" without "34" gives "12,56"; "34" without "34" gives "".
		owner = sb.toString();
	}
}
