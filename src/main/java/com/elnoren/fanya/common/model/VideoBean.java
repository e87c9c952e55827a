/*
 * Serializable holder for one video's playback and reporting data, reached through plain getters
 * and setters. Equality and hashing use only knowledgeId and objectid, so two beans with the same
 * pair count as one in hash-based collections even when their url, playTime or other fields
 * differ.
 */
package com.elnoren.fanya.common.model;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.tencent.smtt.sdk.WebView;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoBean implements Serializable{

	/**
	 * 视频类
	 */
	private static final long serialVersionUID = 8614652275162450429L;
	
	private String url;//视频主地址
	private String screenshot;//视频缩略图地址
	private int duration;//视频时常
	private int vbegin;//开始时长
	private int vend;//结束时常
	private boolean fastforward;//是否允许拖动
	private String objectid;//arttachment的objectid
	
	private String jobid;//用于获取jobid字段节点,考试objectid字段
	private int reportTimeInterval;//视频上报时间间隔
	private String reportUrl;//视频上报地址
	private int playTime;//视频当前播放时长
	
	private int headOffset;//视频片头长度

	private String knowledgeId;
	
	private ArrayList<VideoLineBean> videoLines;
	
	private WebView webView;
	private String title;
	
	private String jsonStr;
	 
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getScreenshot() {
		return screenshot;
	}

	public void setScreenshot(String screenshot) {
		this.screenshot = screenshot;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getVbegin() {
		return vbegin;
	}

	public void setVbegin(int vbegin) {
		this.vbegin = vbegin;
	}

	public int getVend() {
		return vend;
	}

	public void setVend(int vend) {
		this.vend = vend;
	}

	public boolean isFastforward() {
		return fastforward;
	}

	public void setFastforward(boolean fastforward) {
		this.fastforward = fastforward;
	}

	public String getObjectid() {
		return objectid;
	}

	/**
	 * Changing objectid while the bean sits in a HashSet or serves as a map key breaks lookup,
	 * since hashCode depends on it.
	 */
	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public String getJobid() {
		return jobid;
	}

	public void setJobid(String jobid) {
		this.jobid = jobid;
	}
	
	public int getReportTimeInterval() {
		return reportTimeInterval;
	}

	public void setReportTimeInterval(int reportTimeInterval) {
		this.reportTimeInterval = reportTimeInterval;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}


	public int getHeadOffset() {
		return headOffset;
	}

	public void setHeadOffset(int headOffset) {
		this.headOffset = headOffset;
	}

	public String getKnowledgeId() {
		return knowledgeId;
	}

	/**
	 * The same holds for knowledgeId, the other field that hashCode and equals use.
	 */
	public void setKnowledgeId(String knowledgeId) {
		this.knowledgeId = knowledgeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<VideoLineBean> getVideoLines() {
		return videoLines;
	}

	public void setVideoLines(ArrayList<VideoLineBean> videoLines) {
		this.videoLines = videoLines;
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Stores the caller's WebView object itself; the bean keeps that reference until replaced.
	 */
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	/**
	 * Kept consistent with equals, which compares the same two fields; with both null the result
	 * is 31 * (31 * 1 + 0) + 0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id contributes 0, matching equals treating two nulls as equal.
		result = prime * result + ((knowledgeId == null) ? 0 : knowledgeId.hashCode());
		result = prime * result + ((objectid == null) ? 0 : objectid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass rather than instanceof, so a subclass instance is never equal to a plain
		// VideoBean.
		if (getClass() != obj.getClass())
			return false;
		VideoBean other = (VideoBean) obj;
		// Null-safe comparison: both null counts as equal, exactly one null as different.
		if (knowledgeId == null) {
			if (other.knowledgeId != null)
				return false;
		} else if (!knowledgeId.equals(other.knowledgeId))
			return false;
		if (objectid == null) {
			if (other.objectid != null)
				return false;
		} else if (!objectid.equals(other.objectid))
			return false;
		return true;
	}

	

}
