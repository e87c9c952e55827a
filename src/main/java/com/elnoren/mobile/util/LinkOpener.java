/*
 * Opens a link in WebAppCommonViewer. Every overload ends in the four-argument open, which packs
 * the link, an optional title and the landscape flag into WebViewerParams, passes them as the
 * "webViewerParams" extra and starts the activity. A null or empty title is left unset, and
 * landscape defaults to false.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

public class LinkOpener {
	public static void open(Context context, String link) {
		open(context, link, false);
	}
	
	public static void open(Context context, String link, boolean canLandscape) {
		open(context, null, link, canLandscape);
	}

	public static void open(Context context, String title, String link) {
		open(context, title, link, false);
	}
	
	public static void open(Context context, String title, String link, boolean canLandscape) {
		WebViewerParams params = new WebViewerParams();
		params.setUrl(link);
		if (!TextUtils.isEmpty(title)) {
			params.setTitle(title);
		}
		params.setUseClientTool(1);
		params.setCanLandscape(canLandscape);
		params.setShowCloseBtnOnForwardPage(1);
		Intent intent = new Intent(context, WebAppCommonViewer.class);
		intent.putExtra("webViewerParams", params);
		context.startActivity(intent);	
	}
}
