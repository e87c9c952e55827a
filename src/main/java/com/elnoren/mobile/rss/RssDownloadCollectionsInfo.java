/*
 * Extends RssCollectionsInfo with a download progress value in percent, whose negative constants
 * mark waiting, failed and canceled states. Parcelling writes the parent's fields first and
 * percent last, and this class's own CREATOR reads them back in that order.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

public class RssDownloadCollectionsInfo extends RssCollectionsInfo {

    public static final Parcelable.Creator<RssDownloadCollectionsInfo> CREATOR = new Parcelable.Creator<RssDownloadCollectionsInfo>() {
        
        @Override
        public RssDownloadCollectionsInfo[] newArray(int size) {
            return new RssDownloadCollectionsInfo[size];
        }
        
        @Override
        public RssDownloadCollectionsInfo createFromParcel(Parcel source) {
            return new RssDownloadCollectionsInfo(source);
        }
    };
    
    public static final int DOWNLOAD_WAITING = -1;
    public static final int DOWNLOAD_FAILED = -2;
    public static final int DOWNLOAD_CANCELED = -3;
    private int percent = DOWNLOAD_WAITING;
    
    
    public RssDownloadCollectionsInfo(Parcel source){
        super(source);
        percent = source.readInt();
    }
    
    public RssDownloadCollectionsInfo(RssCollectionsInfo info){
        // Copies only abstracts, cover, lastUpdate, order, owner, readOffline, siteId, siteName
        // and resourceType. cateId, cateName, logoUrl, unitId, msg and audioEpisode stay null or
        // 0, and percent starts at DOWNLOAD_WAITING.
        setAbstracts(info.getAbstracts());
        setCover(info.getCover());
        setLastUpdate(info.getLastUpdate());
        setOrder(info.getOrder());
        setOwner(info.getOwner());
        setReadOffline(info.getReadOffline());
        setSiteId(info.getSiteId());
        setSiteName(info.getSiteName());
        setResourceType(info.getResourceType());
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(percent);
    }
    
    
    
    public int getPercent() {
        return percent;
    }



    public void setPercent(int percent) {
        this.percent = percent;
    }



    @Override
    public int describeContents() {
        return 0;
    }

}
