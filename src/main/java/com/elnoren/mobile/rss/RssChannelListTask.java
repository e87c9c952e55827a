/*
 * Fetches a channel list from a URL, marks each channel with resource type 2, and passes them one
 * by one to the listener's onUpdateProgress. The result is true when at least one channel was
 * loaded.
 */
package com.elnoren.mobile.rss;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class RssChannelListTask extends
		MyAsyncTask {

	private TaskCallback listener;

	public RssChannelListTask(TaskCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (null != listener) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Object doInBackground(
			Object[] params) {

		// The cast requires execute to receive an array created as String[].
		return loadChannelList((String[]) params);

	}

	protected Boolean loadChannelList(String... params) {

		String url = params[0];
		List<RssChannelInfo> channels = new ArrayList<RssChannelInfo>();
		NPDataParser.loadChannelList(url, channels);		
		boolean hasChannel = false;
		if (channels.size() > 0) {
			hasChannel = true;
			for (RssChannelInfo channel : channels) {
				channel.setResourceType(2);
				// Each channel travels as a one-element array, which reportProgress unwraps.
				publishProgress(new RssChannelInfo[] { channel });
			}
		}
		return hasChannel;
	}

	@Override
	protected void onProgressUpdate(
			Object[] channels) {
		reportProgress((RssChannelInfo[]) channels);
	}

	protected void reportProgress(RssChannelInfo... channels) {
		// After cancellation, any progress still queued is dropped instead of reaching the
		// listener.
		if (isCancelled())
			return;

		if (null != listener) {
			listener.onUpdateProgress(channels[0]);
		}
	}

	@Override
	protected void onPostExecute(Object isSuccess) {
		finishTask((Boolean) isSuccess);
	}

	protected void finishTask(Boolean result) {
		super.onPostExecute(result);
		if (null != listener) {
			listener.onPostExecute(result);
		}
		listener = null;
	}

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

}
