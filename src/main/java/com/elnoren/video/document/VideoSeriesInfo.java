package com.elnoren.video.document;

/**
 * A video series (open course): its id, title, lecturer and covers, as kept in the video_series
 * table (see VideoDbContract.VideoSeriesTable) and passed to the player.
 */
public class VideoSeriesInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String serid;
    private String title;
    private String cateId;
    private String keywords;
    private String searchtag;
    private String institution;
    private String keySpeaker;
    private String speakerPosition;
    private String speakerPhoto;
    private String speakerIntroduction;
    private String source;
    private String abstracts;
    private String cover;
    private String coverLarge;
    private String playtimes;
    private String score;
    private String scoreCount;

    public String getSerid() {
        return serid;
    }

    public void setSerid(String serid) {
        this.serid = serid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getSearchtag() {
        return searchtag;
    }

    public void setSearchtag(String searchtag) {
        this.searchtag = searchtag;
    }

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public String getKeySpeaker() {
        return keySpeaker;
    }

    public void setKeySpeaker(String keySpeaker) {
        this.keySpeaker = keySpeaker;
    }

    public String getSpeakerPosition() {
        return speakerPosition;
    }

    public void setSpeakerPosition(String speakerPosition) {
        this.speakerPosition = speakerPosition;
    }

    public String getSpeakerPhoto() {
        return speakerPhoto;
    }

    public void setSpeakerPhoto(String speakerPhoto) {
        this.speakerPhoto = speakerPhoto;
    }

    public String getSpeakerIntroduction() {
        return speakerIntroduction;
    }

    public void setSpeakerIntroduction(String speakerIntroduction) {
        this.speakerIntroduction = speakerIntroduction;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverLarge() {
        return coverLarge;
    }

    public void setCoverLarge(String coverLarge) {
        this.coverLarge = coverLarge;
    }

    public void setPlaytimes(String playtimes) {
        this.playtimes = playtimes;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setScoreCount(String scoreCount) {
        this.scoreCount = scoreCount;
    }
}
