/*
 * Holds one channel item's fields as a plain bean that Android can pass between components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in exactly that order, so the two must always change
 * together. Getters and setters only read and write the fields, with no checks or conversions.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

public class RssChannelItemInfo implements Parcelable {

	private String adrCover;
	private String chnlUuid;
	private String description;
	private String id;
	/**
	 * The only long in the parcel; its slot sits between id and iphCover on both the write and
	 * read side.
	 */
	private long insertTime;
	private String iphCover;
	private String link;
	private String pubDate;
	private String title;
	
	private String author;
	private int resourceType;
	private String article;
	private String isbn;
	private String deatilUrl;
	private String source;
	private String sourceUrl;
	
	private String cataId;
	/**
	 * Objects built with the no-argument constructor start with version 1. The Parcel constructor
	 * replaces it with whatever was written, so a round trip keeps 0 or any other value that was
	 * set.
	 */
	private int version = 1;
	private String reVersion;
	private String siteName;


	/**
	 * Returns 0 because no field holds a file descriptor or other special object.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order differs from the declaration order; for example, article goes before
	 * resourceType. The Parcel constructor must read in this same sequence, or every later value
	 * shifts into the wrong field and an int or long read lands on string data. Adding a new field
	 * after siteName in both methods keeps earlier slots where they are.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeString(adrCover);
		dest.writeString(chnlUuid);
		dest.writeString(description);
		dest.writeString(id);
		dest.writeLong(insertTime);
		dest.writeString(iphCover);
		dest.writeString(link);
		dest.writeString(pubDate);
		dest.writeString(title);
		dest.writeString(author);
		// article is written before resourceType even though it is declared after it, and the read
		// side mirrors this.
		dest.writeString(article);
		dest.writeInt(resourceType);
		dest.writeString(isbn);
		
		dest.writeString(deatilUrl);
		dest.writeString(source);
		dest.writeString(sourceUrl);
		dest.writeString(cataId);
		dest.writeInt(version);
		
		dest.writeString(reVersion);
		dest.writeString(siteName);
	}

	/**
	 * Android's Parcelable mechanism looks up this public static field to rebuild objects.
	 * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
	 * of nulls.
	 */
	public static final Parcelable.Creator<RssChannelItemInfo> CREATOR = new Parcelable.Creator<RssChannelItemInfo>() {

		@Override
		public RssChannelItemInfo createFromParcel(Parcel source) {
			return new RssChannelItemInfo(source);
		}

		@Override
		public RssChannelItemInfo[] newArray(int size) {
			return new RssChannelItemInfo[size];
		}
	};
	
	/**
	 * Leaves every string null, insertTime and resourceType 0, and version 1, for callers that
	 * fill the bean through setters.
	 */
	public RssChannelItemInfo(){
		
	}
	
	/**
	 * Reads values in the order writeToParcel wrote them; a parcel written with any other layout
	 * gives shifted fields.
	 */
	public RssChannelItemInfo(Parcel source) {
	    adrCover = source.readString();
		chnlUuid = source.readString();
		description = source.readString();
		id = source.readString();
		insertTime = source.readLong();
		iphCover = source.readString();
		link = source.readString();
		pubDate = source.readString();
		title = source.readString();
		author = source.readString();
		article = source.readString();
		resourceType = source.readInt();
		isbn = source.readString();
		deatilUrl = source.readString();
		// The parameter named source hides the field of the same name, so this. is needed to store
		// the string into the field instead of the parcel variable.
		this.source = source.readString();
		sourceUrl = source.readString();
		cataId = source.readString();
		
		// Overwrites the default of 1 with the written value.
		version = source.readInt();
		reVersion = source.readString();
		siteName = source.readString();
	}

    /**
     * @return the adrCover
     */
    public String getAdrCover() {
        return adrCover;
    }

    /**
     * @param adrCover the adrCover to set
     */
    public void setAdrCover(String adrCover) {
        this.adrCover = adrCover;
    }

    /**
     * @return the chnlUuid
     */
    public String getChnlUuid() {
        return chnlUuid;
    }

    /**
     * @param chnlUuid the chnlUuid to set
     */
    public void setChnlUuid(String chnlUuid) {
        this.chnlUuid = chnlUuid;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the insertTime
     */
    public long getInsertTime() {
        return insertTime;
    }

    /**
     * @param insertTime the insertTime to set
     */
    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    /**
     * @return the iphCover
     */
    public String getIphCover() {
        return iphCover;
    }

    /**
     * @param iphCover the iphCover to set
     */
    public void setIphCover(String iphCover) {
        this.iphCover = iphCover;
    }

    /**
     * @return the link
     */
    public String getLink() {
        return link;
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @return the pubDate
     */
    public String getPubDate() {
        return pubDate;
    }

    /**
     * @param pubDate the pubDate to set
     */
    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * @param author the author to set
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    public int getResourceType() {
        return resourceType;
    }
    
    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * @return the article
     */
    public String getArticle() {
        return article;
    }

    /**
     * @param article the article to set
     */
    public void setArticle(String article) {
        this.article = article;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getDeatilUrl() {
        return deatilUrl;
    }

    public void setDeatilUrl(String deatilUrl) {
        this.deatilUrl = deatilUrl;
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

    public String getReVersion() {
        return reVersion;
    }

    public void setReVersion(String reVersion) {
        this.reVersion = reVersion;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

}
