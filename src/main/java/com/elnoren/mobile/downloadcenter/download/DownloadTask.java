/*
 * Holds one download's identity and target together with its progress, as a plain mutable bean.
 * The nine-argument constructor fixes what to fetch and where. The progress fields (state,
 * finished and total size, speed and percent) start at INITIALIZE and zero, and they change only
 * through setters called by whoever runs the download. No method here computes or checks anything:
 * each getter returns the stored value and each setter overwrites it.
 */
package com.elnoren.mobile.downloadcenter.download;

/**
 * One download of the download center: the file at url is saved as filePath/fileName. id names
 * the task towards listeners and the table; title, thumbnail, enclosure, enclosure1, cateId and
 * content (json) are what the owner shows and keeps with it.
 */
public class DownloadTask {

    private String id;
    private String url;
    private String filePath;
    private String fileName;
    private String title;
    private String thumbnail;
    private String enclosure;
    private String enclosure1;
    private int cateId;
    private String content;

    /**
     * Starts as INITIALIZE under both constructors. DownloadCenterFragment reads it to choose
     * between pausing and starting a task.
     */
    private DownloadState downloadState = DownloadState.INITIALIZE;
    private long finishedSize;
    private long totalSize;
    private int speed;
    private int percent;
    private boolean allowDownOnNoWifi;

    /**
     * Leaves every field at its default, for code that fills the task through setters. Title,
     * thumbnail and the two enclosures have no setters, so on this path they stay null.
     */
    public DownloadTask() {
    }

    /**
     * Sets only the nine identifying fields; content stays null and the progress fields keep their
     * starting values. ChapterDownloadActivity passes null for thumbnail and enclosure1 and 0 for
     * cateId.
     */
    public DownloadTask(String id, String url, String filePath, String fileName, String title,
                        String thumbnail, String enclosure, String enclosure1, int cateId) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
        this.thumbnail = thumbnail;
        this.enclosure = enclosure;
        this.enclosure1 = enclosure1;
        this.cateId = cateId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getEnclosure() {
        return enclosure;
    }

    public String getEnclosure1() {
        return enclosure1;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Transfer speed in kb/s, as last reported.
     */
    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public boolean isAllowDownOnNoWifi() {
        return allowDownOnNoWifi;
    }
}
