/*
 * Holds the server script names and query-parameter keys for one of two server layouts. init
 * overwrites all thirteen fields, so calling it again switches the layout in place.
 */
package com.elnoren.document;

public class CloudSetsParam{
	
	public CloudSetsParam() {
		init(false);
	}
	
	public CloudSetsParam(boolean isGyCloud) {
		init(isGyCloud);
	}
	
	/**
	 * The two layouts share the md5, note type, upload type, download-share and query type keys,
	 * and differ in the rest, e.g. p_revison is "version" versus "local_revison".
	 */
	public void init(boolean isGyCloud) {
		if(isGyCloud) {
			svr_query = "queryApk.jspx";
			svr_down = "downloadApk.jspx";
			svr_upload = "upLoadFileApk.jspx";
			svr_update = "updateApk.jspx";
			
			p_userId = "userid";
			p_ssId = "dxid";
			p_md5 = "file_md5";
			p_notetype = "note_type";
			p_uptype = "up_type";
			p_dlshare = "share";
			p_share = "share";
			p_revison = "version";
			p_querytype = "query_type";
		}else {
			svr_query = "query.php";
			svr_down = "download.php";
			svr_upload = "upload.php";
			svr_update = "update.php";
			
			p_userId = "user_name";
			p_ssId = "ssid";
			p_md5 = "file_md5";
			p_notetype = "note_type";
			p_uptype = "up_type";
			p_dlshare = "share";
			p_share = "dl_share";
			p_revison = "local_revison";
			p_querytype = "query_type";
		}
	}
	
	public String svr_query;
	public String svr_down;
	public String svr_upload;
	public String svr_update;
	
	public String p_userId;
	public String p_ssId;
	public String p_md5;
	public String p_notetype;
	public String p_uptype;
	public String p_dlshare;
	public String p_share;
	public String p_revison;
	public String p_querytype;
}
