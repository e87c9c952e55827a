/*
 * Opens the web viewer activity for a URL, packing the title, the URL and a client-tool flag of 1
 * into a WebViewerParams extra. open delegates with no title. openForResult builds the same intent
 * but starts it so the result comes back to the calling activity under requestCode.
 */
package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils3;

public class WebAppLauncher {
	
	public static void open(Context context, String url){
		openWithTitle(context, null, url);
	}
	
	public static void openWithTitle(Context context, String title, String url){
		if(!StringUtils3.isEmpty(url) && !StringUtils3.isUrl(url)){
			url = "http://" + url;
		}
		
		Intent intent = new Intent(context, WebAppViewerActivity.class);
		WebViewerParams params = new WebViewerParams();
		params.setTitle(title);
		params.setUrl(url);
		params.setUseClientTool(1);
		// Any reader of these params must use the same extra key.
		intent.putExtra("webViewerParams", params);
		context.startActivity(intent);
	}

	public static void openForResult(Activity context, String title, String url, int requestCode){
		if(!StringUtils3.isEmpty(url) && !StringUtils3.isUrl(url)){
			url = "http://" + url;
		}

		Intent intent = new Intent(context, WebAppViewerActivity.class);
		WebViewerParams params = new WebViewerParams();
		params.setTitle(title);
		params.setUrl(url);
		params.setUseClientTool(1);
		intent.putExtra("webViewerParams", params);
		context.startActivityForResult(intent, requestCode);
	}
}
