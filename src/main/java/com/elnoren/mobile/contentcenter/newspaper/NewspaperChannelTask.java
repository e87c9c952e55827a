/*
 * Parses one page of newspaper channels, converts each one and marks it against the logged-in
 * user's subscriptions, then streams the channels to an optional listener. At the end the listener
 * gets only the parsed page statistics. The listener is set through setListener, may be null, and
 * each callback checks for it. publishChannel relays each channel unless the task is cancelled.
 * finish passes pageInfo rather than the Boolean result, then drops the listener and context
 * references.
 */
package com.elnoren.mobile.contentcenter.newspaper;

import android.content.Context;
import android.util.Log;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.NPChannelInfo;
import com.elnoren.mobile.rss.NPDataParser;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelStats;
import com.elnoren.mobile.rss.RssInfoConverter;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class NewspaperChannelTask extends MyAsyncTask {
	private final static String TAG = "a";

	private TaskCallback listener;
	private Context context;
	private RssCollectionsDao subscriptionManager;
	private RssChannelStats pageInfo;

	public NewspaperChannelTask(Context context) {
		this.context = context;
	}

	public void setSubscriptionManager(RssCollectionsDao subscriptionManager) {
		this.subscriptionManager = subscriptionManager;
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return loadChannels((String[]) params);
	}

	/**
	 * Expects params[0] to be the URL and params[1] an integer string. Integer.valueOf throws
	 * NumberFormatException on a non-numeric value, and a missing second entry fails on the array
	 * index. Returns false when the parser yields no statistics and true otherwise, even for zero
	 * channels. addState becomes 2 when subscribed and 0 when not, and stays unchanged when no DAO
	 * is set.
	 */
	protected Boolean loadChannels(String... params) {
		String url = params[0];
		ArrayList<NPChannelInfo> npChannels = null;
		List<RssChannelInfo> rssChannels = new ArrayList<RssChannelInfo>();

		npChannels = new ArrayList<NPChannelInfo>();
		pageInfo = NPDataParser.parseChannels(url, npChannels);
		if (pageInfo == null) {
			Log.i(TAG, "has no data");
			return false;
		}

		convertChannels(npChannels, rssChannels, Integer.valueOf(params[1]));

		if (rssChannels.size() > 0) {
			UserInfo user = LoginSession.getInstance(context).getUser();
			for (RssChannelInfo channel : rssChannels) {
				if (subscriptionManager != null) {
					if (subscriptionManager.findCollection(channel.getUuid(), user.getUnitId(), user.getId()) != null) {
						channel.setAddState(2);
					} else {
						channel.setAddState(0);
					}
				}
				publishProgress(new RssChannelInfo[] { channel });
			}
		}

		return true;
	}

	
	@Override
	protected void onProgressUpdate(Object[] values) {
		publishChannel((RssChannelInfo[]) values);
	}

	private void convertChannels(List<NPChannelInfo> npChannels,
			List<RssChannelInfo> rssChannels, int areaId) {
		for (NPChannelInfo npInfo : npChannels) {
			RssChannelInfo rssInfo = RssInfoConverter.npChannelToChannelInfo(npInfo);
			rssChannels.add(rssInfo);
		}
	}

	protected void publishChannel(RssChannelInfo... values) {
		if (isCancelled()) {
			return;
		}
		if (listener != null) {
			listener.onUpdateProgress(values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Object result) {
		finish((Boolean) result);
	}

	protected void finish(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(pageInfo);
		}
		// With these cleared after delivery, later callbacks reach no listener and the task no
		// longer holds the context.
		listener = null;
		context = null;
	}

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
}
