/*
 * Carries one playback record between PlayRecordDao and its callers: series id, episode and the
 * played and total lengths, plus name, file name and cover, which are filled only by
 * PlayRecordDao's joined page query. A new object holds nulls and zeros until set. It is
 * Serializable with a fixed serialVersionUID.
 */
package com.elnoren.video.document;

import java.io.Serializable;

public class VideoPlayRecordInfo implements Serializable {
    private static final long serialVersionUID = 1L;


    private String name;
    private String seriesId;
    private String videoName;
    /**
     * Together with seriesId this picks the row that PlayRecordDao's lookup, update and save use.
     */
    private int videoEpisode;
    /**
     * saveRecord keeps a stored row only when both its playLength and totlaLength exceed the
     * incoming ones.
     */
    private int playLength;
    private int totlaLength;
    private String videoCover;

    public VideoPlayRecordInfo() {

    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public int getVideoEpisode() {
        return videoEpisode;
    }

    public void setVideoEpisode(int videoEpisode) {
        this.videoEpisode = videoEpisode;
    }

    public int getPlayLength() {
        return playLength;
    }

    public void setPlayLength(int playLength) {
        this.playLength = playLength;
    }

    public int getTotlaLength() {
        return totlaLength;
    }

    public void setTotlaLength(int totlaLength) {
        this.totlaLength = totlaLength;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    @Override
    public String toString() {
        return "VideoPlayRecordInfo [seriesId=" + seriesId + ", name=" + name
                + ", videoName=" + videoName + ", videoEpisode=" + videoEpisode
                + ", playLength=" + playLength + ", totlaLength=" + totlaLength
                + ", videoCover=" + videoCover + "]";
    }

}
