/*
 * Holds one parsed video item as plain string fields with getters and setters. It also offers
 * alias getters that return videoId, title, coverUrl and author under the generic names id, name,
 * imgUrl and owner. cataName has no setter in this class. jsonStr is transient, so Java
 * serialization leaves out the raw JSON.
 */
package com.elnoren.mobile.contentcenter.video;

public class VideoInfo {
    private String videoId;
    private String title;
    private String coverUrl;
    private String url;
    private String duration;
    private String author;
    private String description;
    private String publishTime;
    /**
     * With no setter here, getCataName returns null unless the field is assigned by other means.
     */
    private String cataName;
    /** The item's JSON as the server sent it (set by NPDataParser). */
    private transient String jsonStr;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    /** The video's id (videoId). */
    public String getId() {
        return videoId;
    }

    /** The video's name (its title). */
    public String getName() {
        return title;
    }

    /** The cover image (coverUrl). */
    public String getImgUrl() {
        return coverUrl;
    }

    /** Whose video it is (its author). */
    public String getOwner() {
        return author;
    }

    public String getCataName() {
        return cataName;
    }

    /**
     * Returns null unless setJsonStr has been called for this item.
     */
    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }
}
