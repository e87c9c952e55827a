package com.elnoren.video.player;

import android.os.Bundle;

public class XmlVideoPlayerActivity extends SsvideoPlayerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public String getSeriesListUrl() {
		// The series id is appended directly after "sid=" by the caller.
		return "http://video-api.example/outputXMLAction!outVideoXml?page=0&count=10000&sid=";
	}
	
}
