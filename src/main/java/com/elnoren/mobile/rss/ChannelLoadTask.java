/*
 * Fetches a site's settings in the background: the site id passed to execute is formatted into the
 * settings URL and parsed by NPDataParser, and the parsed result is handed to the registered
 * TaskCallback on completion.
 */
package com.elnoren.mobile.rss;

import com.elnoren.mobile.AppUrls;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

public class ChannelLoadTask extends MyAsyncTask<String, Void, RssSiteSettings> {
	private TaskCallback listener;

	/**
	 * Only params[0] is read, so execute needs at least one argument.
	 */
	@Override
	protected RssSiteSettings doInBackground(String... params) {
		String siteId = params[0];
		return NPDataParser.parseSiteSettings(String.format(AppUrls.URL_SITE_SETTINGS, siteId));
	}
	
	@Override
	protected void onPostExecute(RssSiteSettings settings) {
		super.onPostExecute(settings);
		if (listener != null) {
			listener.onPostExecute(settings);
		}
		// The listener is dropped after delivery so the finished task no longer refers to the
		// caller.
		this.listener = null;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		if (listener != null) {
			listener.onUpdateProgress(values);
		}
	}
	
	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
}
