/*
 * Holds one channel entry as a Parcelable, so it can move between Android components through a
 * Parcel. The entry carries a cover, ids, times, a name, a link, a sort order and the jsonStr
 * text.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

public class NPChannelInfo implements Parcelable {
    public static final String NEWPAPER = "报纸";

    private String cover;
    private String dxid;
    private String insertTime;
    private String mark;
    private String npName;
    private String pubDate;
    private String url;
    private int sorder;
    private String jsonStr;


    public static final Creator<NPChannelInfo> CREATOR = new Creator<NPChannelInfo>() {

        @Override
        public NPChannelInfo[] newArray(int size) {
            return new NPChannelInfo[size];
        }

        @Override
        public NPChannelInfo createFromParcel(Parcel source) {
            return new NPChannelInfo(source);
        }

    };


    /**
     * Leaves every string null and sorder at 0.
     */
    public NPChannelInfo() {
    }


    /**
     * Reads six strings from cover to pubDate, then sorder as an int, then url and jsonStr. This
     * differs from the field declaration order, so follow writeToParcel rather than the
     * declarations when editing, or every later value shifts.
     */
    public NPChannelInfo(Parcel src) {
        cover = src.readString();
        dxid = src.readString();
        insertTime = src.readString();
        mark = src.readString();
        npName = src.readString();
        pubDate = src.readString();
        sorder = src.readInt();
        url = src.readString();
        jsonStr = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes sorder between pubDate and url, and the Parcel constructor reads it back from that
     * same spot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover);
        dest.writeString(dxid);
        dest.writeString(insertTime);
        dest.writeString(mark);
        dest.writeString(npName);
        dest.writeString(pubDate);
        dest.writeInt(sorder);
        dest.writeString(url);
        dest.writeString(jsonStr);
    }


    public String getCover() {
        return cover;
    }


    public void setCover(String cover) {
        this.cover = cover;
    }


    public String getDxid() {
        return dxid;
    }


    public void setDxid(String dxid) {
        this.dxid = dxid;
    }


    public String getInsertTime() {
        return insertTime;
    }


    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }


    public String getMark() {
        return mark;
    }


    public void setMark(String mark) {
        this.mark = mark;
    }


    public String getNpName() {
        return npName;
    }


    public void setNpName(String npName) {
        this.npName = npName;
    }


    public String getPubDate() {
        return pubDate;
    }


    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }


    public int getSorder() {
        return sorder;
    }


    public void setSorder(int sorder) {
        this.sorder = sorder;
    }


    public String getUrl() {
        return url;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public String getJsonStr() {
        return jsonStr;
    }


    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }


}
