/*
 * A player activity that only overrides the series list URL, pointing it at the server's XML video
 * output, page 0, up to 10000 items.
 */
package com.elnoren.video.player;

import com.elnoren.mobile.ApiUrls;

import android.os.Bundle;

public class XmlVideoPlayerActivity extends SsvideoPlayerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public String getSeriesListUrl() {
		return ApiUrls.getServer() + "/outputXMLAction!outVideoXml?page=0&count=10000&sid=";
	}
	
}
