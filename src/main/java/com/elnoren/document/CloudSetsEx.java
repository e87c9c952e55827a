/*
 * Builds the query, upload, update and download URLs for note, bookmark and shared-note sync.
 * Every builder joins cloudServer, a script name from param, and "key=value" pairs whose keys also
 * come from param, then fills them through formatString. setIsGyCloud switches both the server
 * path and the param names together. The String arguments go into the URL exactly as given,
 * without URL encoding.
 */
package com.elnoren.document;

import java.util.Locale;

public class CloudSetsEx extends CloudSets{

	/**
	 * Base of every URL built here; set at construction to the API server plus "/notes_cloud".
	 */
	public String cloudServer;
	
	/**
	 * Each builder reads its script name and keys from here, so setting it to null makes every
	 * builder throw NullPointerException.
	 */
	public CloudSetsParam param;
	
	private boolean isGyCloud;
	
	public CloudSetsEx() {
		init();
	}
	
	/**
	 * cloudServer is computed here, so it reflects the server returned by ApiUrls at construction
	 * time.
	 */
	private void init() {
		isGyCloud = false;
		param = new CloudSetsParam();
		cloudServer = com.elnoren.mobile.ApiUrls.getServer() + "/notes_cloud";
	}

	public boolean getIsGyCloud(){
		return isGyCloud;
	}

	/**
	 * Turning the flag on moves cloudServer to "/apk"; turning it off leaves cloudServer as it is
	 * and only resets param to the default names.
	 */
	public void setIsGyCloud(boolean flag){
		isGyCloud = flag;
		if(isGyCloud) {
			cloudServer = com.elnoren.mobile.ApiUrls.getServer() + "/apk";
		}
		// Skipped when param is null, so the names are not reloaded.
		if(param != null) {
			param.init(isGyCloud);
		}
	}

	public void setServer(String strServer) {
		this.cloudServer = strServer;
	}
	
	public void setParam(CloudSetsParam cloudParam) {
		this.param = cloudParam;
	}
	
	/**
	 * Formats with Locale.US, so the %d values (ints) go into the URL in ASCII digits.
	 */
	public String formatString(String format, Object...objects){
		return String.format(Locale.US, format, objects);
	}
	
	/*
	 * 笔记同步操作
	 */
	public String getQueryNoteUrl(String userid, String ssid, String md5) {
		return getQueryUrl(userid, ssid, md5, 0, 0);
	}
	public String getQueryNoteUrlex(String userid, String ssid, String md5) {
		return getQueryUrl(userid, ssid, md5, 1, 0);
	}
	/**
	 * uptype takes precedence over notetype, so at most one of the two keys is appended. With
	 * default names, getQueryBookMarkUrl("u","s","m") gives cloudServer +
	 * "/query.php?user_name=u&ssid=s&file_md5=m&up_type=1".
	 */
	private String getQueryUrl(String userid, String ssid, String md5, int notetype, int uptype) {
		String stringUrl;
		stringUrl = cloudServer + "/" + param.svr_query + "?" + param.p_userId + "=%s&" + param.p_ssId +
				"=%s&" + param.p_md5 + "=%s";
		if (uptype > 0) {
			stringUrl += "&" + param.p_uptype + "=%d";
			return formatString(stringUrl, userid, ssid, md5, uptype);
		}
		else if (notetype > 0) {
			stringUrl += "&" + param.p_notetype + "=%d";
			return formatString(stringUrl, userid, ssid, md5, notetype);
		}
		else {
			return formatString(stringUrl, userid, ssid, md5);
		}
	}
	public String getUploadNoteUrl(String userid, String ssid, String md5) {
		return getUploadUrl(userid, ssid, md5, 0, 0);
	}
	public String getUploadNoteUrlex(String userid, String ssid, String md5) {
		return getUploadUrl(userid, ssid, md5, 1, 0);
	}
	/**
	 * Same key layout and precedence as getQueryUrl, but with the upload script.
	 */
	private String getUploadUrl(String userid, String ssid, String md5, int notetype, int uptype) {
		String stringUrl;
		stringUrl = cloudServer + "/" + param.svr_upload + "?" + param.p_userId + "=%s&" + param.p_ssId +
				"=%s&" + param.p_md5 + "=%s";
		if (uptype > 0) {
			stringUrl += "&" + param.p_uptype + "=%d";
			return formatString(stringUrl, userid, ssid, md5, uptype);
		}
		else if (notetype > 0) {
			stringUrl += "&" + param.p_notetype + "=%d";
			return formatString(stringUrl, userid, ssid, md5, notetype);
		}
		else {
			return formatString(stringUrl, userid, ssid, md5);
		}
	}
	public String getQueryBookMarkUrl(String userid, String ssid, String md5) {
		return getQueryUrl(userid, ssid, md5, 0, 1);
	}
	public String getUploadBookMarkUrl(String userid, String ssid, String md5) {
		return getUploadUrl(userid, ssid, md5, 0, 1);
	}
	
	/*
	 * 分享笔记操作
	 */
	public String getQuerySharedUrl(String ssid) {
		return getQuerySharedUrl("", ssid, 1);
	}
	public String getQueryUserSharedUrl(String userid, String ssid) {
		return getQuerySharedUrl(userid, ssid, 2);
	}
	/**
	 * ssid always comes first, and userid and query_type are added depending on whether userid is
	 * empty and querytype is positive. getQuerySharedUrl("x") gives "...?ssid=x&query_type=1". A
	 * null userid throws at equals.
	 */
	private String getQuerySharedUrl(String userid, String ssid, int querytype) {
		String stringUrl = cloudServer + "/" + param.svr_query + "?"+ param.p_ssId + "=%s";
		if (querytype > 0 && !userid.equals("")){
			stringUrl += "&" + param.p_userId + "=%s&"+ param.p_querytype + "=%d";
			return formatString(stringUrl, ssid, userid, querytype);
		}
		else if (querytype > 0 && userid.equals("")) {
			stringUrl += "&" + param.p_querytype + "=%d";
			return formatString(stringUrl, ssid, querytype);
		}
		else if (querytype <= 0 && !userid.equals("")) {
			stringUrl += "&" + param.p_userId + "=%s";
			return formatString(stringUrl, ssid, userid);
		}
		else {
			return formatString(stringUrl, ssid);
		}
	}
	/**
	 * The share key is "dl_share" with the default names and "share" after setIsGyCloud(true).
	 */
	public String getUpdateSharedUrl(String userid, String ssid, int share){
		String stringUrl = cloudServer + "/" + param.svr_update +
					"?" + param.p_userId + "=%s&" + param.p_ssId + "=%s&"
				+ param.p_share + "=%d";
		return formatString(stringUrl, userid, ssid, share);
	}
	
	/*
	 * 下载操作
	 */
	public String getDownloadBookMarkUrl(String userid, String ssid, String md5, int revision) {
		return getDownloadUrl(userid, ssid, md5, revision, 0, 1);
	}
	public String getDownloadUrl(String userid, String ssid, String md5, int revision) {
		return getDownloadUrl(userid, ssid, md5, revision, 0, 0);
	}
	public String getDownloadUrlex(String userid, String ssid, String md5, int revision) {
		return getDownloadUrl(userid, ssid, md5, revision, 1, 0);
	}
	/**
	 * revision is always sent; in the Gy layout, getDownloadUrl("u","s","m",3) gives
	 * ".../downloadApk.jspx?userid=u&dxid=s&file_md5=m&version=3".
	 */
	private String getDownloadUrl(String userid, String ssid, String md5, int revision, int notetype, int uptype) {
		String stringUrl;
		stringUrl = cloudServer + "/" + param.svr_down + 
				"?" + param.p_userId + "=%s&" + param.p_ssId + "=%s&" + param.p_md5 + "=%s&" + param.p_revison + "=%d";
		
		if (uptype > 0) {
			stringUrl += "&" + param.p_uptype + "=%d";
			return formatString(stringUrl, userid, ssid, md5, revision, uptype);
		}
		else if (notetype > 0) {
			stringUrl += "&" + param.p_notetype + "=%d";
			return formatString(stringUrl, userid, ssid, md5, revision, notetype);
		}
		else {
			return formatString(stringUrl, userid, ssid, md5, revision);
		}
	}
	public String getDownloadSharedNoteUrl(String userid, String ssid) {
		return getDownloadSharedNoteUrl(userid, ssid, 1, 0);
	}
	public String getDownloadSharedNoteUrlex(String userid, String ssid) {
		return getDownloadSharedNoteUrl(userid, ssid, 1, 1);
	}
	/**
	 * Both public callers pass share as 1, and the "ex" variant also appends note_type=1.
	 */
	private String getDownloadSharedNoteUrl(String userid, String ssid, int share, int notetype) {
		String stringUrl;

		stringUrl = cloudServer + "/" + param.svr_down + 
					"?" + param.p_userId + "=%s&" + param.p_ssId + "=%s&" +param.p_dlshare + "=%d";
		if (notetype > 0) {
			stringUrl += "&" + param.p_notetype + "=%d";
			return formatString(stringUrl, userid, ssid, share, notetype);
		}
		else {
			return formatString(stringUrl, userid, ssid, share);
		}
	}

}
