/*
 * Bean for one collected site or resource, passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor share one field order, with msg last, so they must
 * change together. equals and hashCode use the same five fields, so objects that agree on siteId,
 * siteName, cateId, cover and audioEpisode act as one key in hash collections. isOneOwner treats
 * owner as a comma-separated list of ids.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils3;

public class RssCollectionsInfo implements Parcelable {

    private String siteId;					// 相当于uuid
    private String siteName;				//名称
    private String cateId;
    private String cateName;
    private String logoUrl;
    private String cover;					
    private String abstracts;
    private String msg;
    private int readOffline;
    /**
     * May hold several ids joined by commas; see isOneOwner.
     */
    private String owner;	
    private long lastUpdate;
    private int resourceType;
    private int audioEpisode;
    private int order;
    private String unitId;
    

    /**
     * Leaves every field null or 0; used with the setters and by RssDownloadCollectionsInfo's copy
     * constructor.
     */
    public RssCollectionsInfo() {
        
    }

    public String getMsg() {
      return msg;
  }
  public void setMsg(String msg) {
      this.msg = msg;
  }
 
  public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public int getReadOffline() {
        return readOffline;
    }

    public void setReadOffline(int readOffline) {
        this.readOffline = readOffline;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getAudioEpisode() {
        return audioEpisode;
    }

    public void setAudioEpisode(int audioEpisode) {
        this.audioEpisode = audioEpisode;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
    
    /**
     * 查看owner是否有一个符合
     * @param id
     * @return
     */
    public boolean isOneOwner(String id) {
    	// Splits owner on commas and compares each piece exactly. With owner "u1,u2", id "u2"
    	// gives true, but with "u1, u2" it gives false because the piece is " u2". A null or empty
    	// owner returns false, and a null id never matches.
    	boolean result = false;
    	if (owner == null || owner.equals("")) {
    		return false;
    	}
    	String[] owners = owner.split(",");
    	if (owners != null && owners.length > 0) {
    		for (String str:owners) {
    			if (str.equals(id)) {
    				result = true;
    				break;
    			}
    		}
    	}
    	return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Only siteId, siteName, cateId, cover and audioEpisode take part; owner, order, msg and
        // the rest are ignored, as is percent in RssDownloadCollectionsInfo. o must be an
        // RssCollectionsInfo or a subclass, since any other type makes the cast throw
        // ClassCastException.
        if(o == null) return false;
        RssCollectionsInfo info = (RssCollectionsInfo) o;
        if(StringUtils3.isEqual(siteId, info.siteId) && StringUtils3.isEqual(siteName, info.siteName) && StringUtils3.isEqual(cateId, info.cateId) 
                && StringUtils3.isEqual(cover, info.cover) && audioEpisode == info.audioEpisode)
            return true;
        
        return false;
    }


    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual multiply-by-31 scheme, with null
        // counting as 0, so equal objects give equal hashes. For example, all strings null with
        // audioEpisode 2 gives 2.
        int result = siteId == null ? 0 : siteId.hashCode();
        result = 31 * result + (siteName == null ? 0 : siteName.hashCode());
        result = 31 * result + (cateId == null ? 0 : cateId.hashCode());
        result = 31 * result + (cover == null ? 0 : cover.hashCode());
        result = 31 * result + audioEpisode;
        return result;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by the Parcel constructor and extended by
        // RssDownloadCollectionsInfo, which appends percent after msg. Inserting a field anywhere
        // but the end also shifts the subclass's read.
        dest.writeString(siteId);
        dest.writeString(siteName);
        dest.writeString(cateId);
        dest.writeString(cateName);
        dest.writeString(logoUrl);
        dest.writeString(cover);
        dest.writeString(abstracts);
        dest.writeInt(readOffline);
        dest.writeString(owner);
        dest.writeLong(lastUpdate);
        dest.writeInt(resourceType);
        dest.writeInt(audioEpisode);
        dest.writeInt(order);
        dest.writeString(unitId);
        dest.writeString(msg);
    }
    
    /**
     * Rebuilds plain RssCollectionsInfo objects; the subclass declares its own CREATOR.
     */
    public static final Parcelable.Creator<RssCollectionsInfo> CREATOR = new Parcelable.Creator<RssCollectionsInfo>() {

        @Override
        public RssCollectionsInfo createFromParcel(Parcel source) {
            return new RssCollectionsInfo(source);
        }

        @Override
        public RssCollectionsInfo[] newArray(int size) {
            return new RssCollectionsInfo[size];
        }
    };
    
    public RssCollectionsInfo(Parcel source){
        // The constructor is public so the subclass can call it through super(source) and then
        // read its own extra value.
        siteId = source.readString();
        siteName = source.readString();
        cateId = source.readString();
        cateName = source.readString();
        logoUrl = source.readString();
        cover = source.readString();
        abstracts = source.readString();
        readOffline = source.readInt();
        owner = source.readString();
        lastUpdate = source.readLong();
        resourceType = source.readInt();
        audioEpisode = source.readInt();
        order = source.readInt();
        unitId = source.readString();
        msg = source.readString();
    }
    
}
