/*
 * Loads a page of audio channels from a URL, turns each AudioChannelInfo into an RssChannelInfo,
 * sets its add state from the user's saved collections, and sends the channels one by one to a
 * TaskCallback. onPostExecute passes on the parser's stats object, not the Boolean result. The add
 * state is set only when setChannelFilter supplied a DAO before the run.
 */
package com.elnoren.mobile.contentcenter.audio;

import android.content.Context;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.NPDataParser;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelStats;
import com.elnoren.mobile.rss.RssInfoConverter;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.video.document.AudioChannelInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class AudioChannelLoadTask extends
		MyAsyncTask<String, RssChannelInfo, Boolean> {

	private Context context;
	private RssCollectionsDao channelFilter;
	private TaskCallback listener;
	private RssChannelStats result;

	public AudioChannelLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String url = params[0];
		List<RssChannelInfo> list = new ArrayList<RssChannelInfo>();
		ArrayList<AudioChannelInfo> audioList = new ArrayList<AudioChannelInfo>();
		result = NPDataParser.parseAudioChannels(url, audioList);
		// When the parser gives back no stats, the run returns false with nothing published, and
		// the listener later receives null in onPostExecute.
		if (result == null) {
			return false;
		}
		// Page size is always recorded as 20, even when fewer channels arrived.
		result.setPageSize(20);
		convertAudioChannels(audioList, list);
		if (list.size() > 0) {
			RssChannelInfo channelInfo;
			// The logged-in user is fetched once per run through the stored context and reused for
			// each lookup.
			UserInfo user = LoginSession.getInstance(context).getUser();
			for (int i = 0; i < list.size(); i++) {
				channelInfo = list.get(i);
				if (channelFilter != null) {
					RssChannelInfo mChannel = channelFilter.findChannel(
							channelInfo.getUuid(), user.getUnitId(),
							user.getId());
					// 2: already subscribed, 0: not subscribed
					if (mChannel != null) {
						channelInfo
								.setAddState(2);
					} else {
						channelInfo
								.setAddState(0);
					}
				}
				publishProgress(channelInfo);
			}

		}
		return true;
	}

	private void convertAudioChannels(List<AudioChannelInfo> audios,
			List<RssChannelInfo> channels) {
		// Converted channels keep the audio list's order.
		for (AudioChannelInfo audio : audios) {
			channels.add(RssInfoConverter.audioChannelToChannelInfo(audio));
		}
	}

	@Override
	protected void reportProgress(RssChannelInfo... info) {
		if (isCancelled())
			return;
		if (listener != null) {
			// Only the first item of each progress batch is forwarded.
			listener.onUpdateProgress(info[0]);
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(this.result);
		}
		listener = null;
		context = null;
	}

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	public void setChannelFilter(RssCollectionsDao channelFilter) {
		this.channelFilter = channelFilter;
	}
}
