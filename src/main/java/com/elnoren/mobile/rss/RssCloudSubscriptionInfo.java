package com.elnoren.mobile.rss;

/**
 * One subscription as the cloud lists it for the user: the channel's uuid (or the book's dxid),
 * its name, cover and link, its type (scribeType, the resource type) and how many items it has.
 */
public class RssCloudSubscriptionInfo {

    private String uuid;
    private String dxid;
    private String name;
    private String cover;
    private String linkUrl;
    private int scribeType;
    private int itemCount;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getScribeType() {
        return scribeType;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
