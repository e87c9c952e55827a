/*
 * Carries one site article as a Parcelable so it can travel in Intents and Bundles between
 * components. The Parcel constructor and writeToParcel must handle the fourteen fields in one and
 * the same order and with matching types (readString/writeString, readInt/writeInt,
 * readLong/writeLong). A field added, removed or moved in one but not the other shifts every later
 * value. The rest is plain getters and setters with no checks, so any String field may be null and
 * any numeric field zero.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One article of a subscribed site as the site table (rssCache.db "site") keeps it: its id,
 * title, cover, publication date, text or link, summary, the users who have read it, when it was
 * stored, its source and its version.
 */
public class RssSiteInfo implements Parcelable {

    private String id;
    private String title;
    private String cover;
    private String pubData;
    private String article;
    private String articleLink;
    private String abstracts;
    private int resourceType;
    private String alreadyReadedUsers;
    private long insertTime;
    private String source;
    private String sourceUrl;
    private int version;
    private String reversion;

    /**
     * Android looks up this public static field named CREATOR to rebuild instances from a Parcel;
     * newArray only allocates the array, with every slot null.
     */
    public static final Parcelable.Creator<RssSiteInfo> CREATOR = new Parcelable.Creator<RssSiteInfo>() {
        @Override
        public RssSiteInfo createFromParcel(Parcel source) {
            return new RssSiteInfo(source);
        }

        @Override
        public RssSiteInfo[] newArray(int size) {
            return new RssSiteInfo[size];
        }
    };

    /**
     * Leaves every String field null and resourceType, insertTime and version at zero until the
     * setters fill them.
     */
    public RssSiteInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public RssSiteInfo(Parcel src) {
        // Each read consumes the next value in the parcel, and a null String written by
        // writeString comes back as null here. Reading an int where a String was written would
        // misalign every field after it.
        id = src.readString();
        title = src.readString();
        cover = src.readString();
        pubData = src.readString();
        article = src.readString();
        articleLink = src.readString();
        abstracts = src.readString();
        // resourceType, insertTime and version are primitives, so an unset value comes back as
        // zero rather than null.
        resourceType = src.readInt();
        alreadyReadedUsers = src.readString();
        insertTime = src.readLong();
        source = src.readString();
        sourceUrl = src.readString();
        version = src.readInt();
        reversion = src.readString();
    }

    /**
     * Zero, since none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writing order is the contract with the Parcel constructor: id first, reversion last.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(pubData);
        dest.writeString(article);
        dest.writeString(articleLink);
        dest.writeString(abstracts);
        dest.writeInt(resourceType);
        dest.writeString(alreadyReadedUsers);
        // insertTime goes in as a long, and the constructor reads it back with readLong, so both
        // sides must keep that width.
        dest.writeLong(insertTime);
        dest.writeString(source);
        dest.writeString(sourceUrl);
        dest.writeInt(version);
        dest.writeString(reversion);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPubData() {
        return pubData;
    }

    public void setPubData(String pubData) {
        this.pubData = pubData;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getArticleLink() {
        return articleLink;
    }

    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getAlreadyReadedUsers() {
        return alreadyReadedUsers;
    }

    public void setAlreadyReadedUsers(String alreadyReadedUsers) {
        this.alreadyReadedUsers = alreadyReadedUsers;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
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

    public String getReversion() {
        return reversion;
    }

    public void setReversion(String reversion) {
        this.reversion = reversion;
    }
}
