package com.elnoren.video.database;

/**
 * One episode of a video or audio series, as listed by the play-list loaders and kept in the
 * play_list table (see VideoDbContract.PlayListTable).
 */
public class SSVideoPlayListBean implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String strVideoId;
    private String strVideoName;
    private String strSpeaker;
    private String strCateId;
    private String strCateName;
    private String strCoverName;
    private String strVideoFileName;
    private int nCurrentPlayTime;
    private int nVideoType;
    private String strRemoteCoverUrl;
    private String strVideoLocalPath;
    private String strM3u8Url;
    private String strSeriesId;
    private int nCurrentPlay;
    private String strPlayTimes;
    private String strScore;
    private String strScoreCount;
    private String strAbstract;
    private String strVideoRemoteUrl;

    public String getStrVideoId() {
        return strVideoId;
    }

    public void setStrVideoId(String strVideoId) {
        this.strVideoId = strVideoId;
    }

    public String getStrVideoName() {
        return strVideoName;
    }

    public void setStrVideoName(String strVideoName) {
        this.strVideoName = strVideoName;
    }

    public String getStrSpeaker() {
        return strSpeaker;
    }

    public void setStrSpeaker(String strSpeaker) {
        this.strSpeaker = strSpeaker;
    }

    public String getStrCateId() {
        return strCateId;
    }

    public void setStrCateId(String strCateId) {
        this.strCateId = strCateId;
    }

    public String getStrCateName() {
        return strCateName;
    }

    public String getStrCoverName() {
        return strCoverName;
    }

    public String getStrVideoFileName() {
        return strVideoFileName;
    }

    public void setStrVideoFileName(String strVideoFileName) {
        this.strVideoFileName = strVideoFileName;
    }

    public int getnCurrentPlayTime() {
        return nCurrentPlayTime;
    }

    public void setnCurrentPlayTime(int nCurrentPlayTime) {
        this.nCurrentPlayTime = nCurrentPlayTime;
    }

    public int getnVideoType() {
        return nVideoType;
    }

    public void setnVideoType(int nVideoType) {
        this.nVideoType = nVideoType;
    }

    public String getStrRemoteCoverUrl() {
        return strRemoteCoverUrl;
    }

    public void setStrRemoteCoverUrl(String strRemoteCoverUrl) {
        this.strRemoteCoverUrl = strRemoteCoverUrl;
    }

    public String getStrVideoLocalPath() {
        return strVideoLocalPath;
    }

    public void setStrVideoLocalPath(String strVideoLocalPath) {
        this.strVideoLocalPath = strVideoLocalPath;
    }

    public String getStrM3u8Url() {
        return strM3u8Url;
    }

    public void setStrM3u8Url(String strM3u8Url) {
        this.strM3u8Url = strM3u8Url;
    }

    public String getStrSeriesId() {
        return strSeriesId;
    }

    public void setStrSeriesId(String strSeriesId) {
        this.strSeriesId = strSeriesId;
    }

    public int getnCurrentPlay() {
        return nCurrentPlay;
    }

    public void setnCurrentPlay(int nCurrentPlay) {
        this.nCurrentPlay = nCurrentPlay;
    }

    public String getStrPlayTimes() {
        return strPlayTimes;
    }

    public void setStrPlayTimes(String strPlayTimes) {
        this.strPlayTimes = strPlayTimes;
    }

    public String getStrScore() {
        return strScore;
    }

    public void setStrScore(String strScore) {
        this.strScore = strScore;
    }

    public String getStrScoreCount() {
        return strScoreCount;
    }

    public void setStrScoreCount(String strScoreCount) {
        this.strScoreCount = strScoreCount;
    }

    public String getStrAbstract() {
        return strAbstract;
    }

    public void setStrAbstract(String strAbstract) {
        this.strAbstract = strAbstract;
    }

    public String getStrVideoRemoteUrl() {
        return strVideoRemoteUrl;
    }

    public void setStrVideoRemoteUrl(String strVideoRemoteUrl) {
        this.strVideoRemoteUrl = strVideoRemoteUrl;
    }
}
