/*
 * Holds one video's catalogue data, remote and local file locations, and download state, and can
 * be serialized as a whole. It is filled either field by field through its setters or in one step
 * from an SSVideoPlayListBean. Two instances count as the same video when their videoId values
 * match, so collections of these beans look items up by id alone.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * Fields never set stay null, except downloadStatus, which starts at DOWNLOAD_STATUS_NULL, and
 * moduleId, which starts at 0.
 */
public class SSVideoLocalVideoBean implements Serializable{
	public static final int DOWNLOAD_STATUS_COMPLETE = 0;
	public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;
	public static final int DOWNLOAD_STATUS_PAUSED = 2;
	public static final int DOWNLOAD_STATUS_WAITING = 3;
	public static final int DOWNLOAD_STATUS_NULL = -1;
	/**
	 * Java serialization checks this value, so changing it makes instances serialized before the
	 * change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String videoId;
	private String videoName;
	private String speaker;
	private String cateId;
	private String cateName;
	private String coverName;
	private String fileName;
	private String videoLocalPath;
	private String remoteCoverUrl;
	private String remoteFileUrl;
	private String abstracts;
	private String seriesId;
	/**
	 * Stays -1 until setDownloadStatus is called with one of the DOWNLOAD_STATUS_* codes.
	 */
	private Integer downloadStatus = DOWNLOAD_STATUS_NULL;
	/**
	 * Boxed, so progress and length stay null until set; unboxing them to int before then throws
	 * NullPointerException.
	 */
	private Integer downloadProgress;
	private Integer videoFileLength;
	private int moduleId;
	
	public SSVideoLocalVideoBean() {
		super();
	}
	
	/**
	 * Copies only the source's non-null values, so any field whose source value is null keeps its
	 * null default; download state and moduleId are not copied. The parameter must not be null.
	 */
	public SSVideoLocalVideoBean(SSVideoPlayListBean suitable) {
		if(suitable.getStrVideoId()!=null) {
			videoId = suitable.getStrVideoId();
		}
		if(suitable.getStrVideoName()!=null) {
			videoName = suitable.getStrVideoName();
		}
		if(suitable.getStrSpeaker()!=null) {
			speaker = suitable.getStrSpeaker();
		}
		if(suitable.getStrCateId()!=null) {
			cateId = suitable.getStrCateId();
		}
		if(suitable.getStrCateName()!=null) {
			cateName = suitable.getStrCateName();
		}
		if(suitable.getStrCoverName()!=null) {
			coverName = suitable.getStrCoverName();
		}
		if(suitable.getStrVideoFileName()!=null) {
			fileName = suitable.getStrVideoFileName();
		}
		if(suitable.getStrVideoLocalPath()!=null) {
			videoLocalPath = suitable.getStrVideoLocalPath();
		}
		if(suitable.getStrRemoteCoverUrl()!=null) {
			remoteCoverUrl = suitable.getStrRemoteCoverUrl();
		}
		if(suitable.getStrVideoRemoteUrl()!=null) {
			remoteFileUrl = suitable.getStrVideoRemoteUrl();
		}
		if(suitable.getStrAbstract()!=null) {
			abstracts = suitable.getStrAbstract();
		}
		// Copied without a null check, so a null series id from the source is stored as null.
		this.seriesId = suitable.getStrSeriesId();
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	
	/**
	 * Reads and writes videoLocalPath under a shorter accessor name.
	 */
	public String getLocalPath() {
		return videoLocalPath;
	}

	public void setLocalPath(String videoLocalPath) {
		this.videoLocalPath = videoLocalPath;
	}

	public String getSpeaker() {
		return speaker;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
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

	public String getCoverName() {
		return coverName;
	}

	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public Integer getDownloadStatus() {
		return downloadStatus;
	}

	/**
	 * Takes a primitive int, so status can be changed here but not set back to null.
	 */
	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	
	public Integer getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}
	/**
	 * Reads and writes the videoFileLength field.
	 */
	public Integer getFileLength() {
		return videoFileLength;
	}

	public void setFileLength(int videoFileLength) {
		this.videoFileLength = videoFileLength;
	}

	public String getRemoteFileUrl() {
		return remoteFileUrl;
	}

	public void setRemoteFileUrl(String remoteFileUrl) {
		this.remoteFileUrl = remoteFileUrl;
	}

	public String getRemoteCoverUrl() {
		return remoteCoverUrl;
	}

	public void setRemoteCoverUrl(String remoteCoverUrl) {
		this.remoteCoverUrl = remoteCoverUrl;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}
	
	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}
	
	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof SSVideoLocalVideoBean){
			String otherId = ((SSVideoLocalVideoBean)o).getVideoId();
			return videoId == null ? otherId == null : videoId.equals(otherId);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return videoId == null ? 0 : videoId.hashCode();
	}
	
}
