/*
 * Fetches one page of channels from a URL, marks each one against the user's saved collections,
 * rewrites relative logo paths, and streams the channels to a TaskCallback. Paging figures are
 * gathered into an RssChannelStats, which onPostExecute hands to the listener in place of the
 * Boolean result. The subscription check runs only when setChannelFilter has supplied a DAO before
 * execution. The logged-in user comes from LoginSession through the stored context.
 */
package com.elnoren.mobile.contentcenter;

import android.content.Context;

import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.NPDataParser;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelStats;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class ChannelLoadTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {

	private Context context;
	private RssCollectionsDao channelFilter;
	private TaskCallback listener;
	private RssChannelStats result;
	private int count;

	public ChannelLoadTask(Context context) {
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
		result = new RssChannelStats();
		// The parser's return value becomes the total count, while the page size is the number of
		// items parsed. For example, a return of 57 with 20 parsed items gives totalCount 57 and
		// pageSize 20.
		count = NPDataParser.parseChannels(url, list);
		result.setTotalCount(count);
		result.setPageSize(list.size());
		RssChannelInfo chnInfo;
		if (list != null) {
			UserInfo user = LoginSession.getInstance(context).getUser();
			for (int i = 0; i < list.size(); i++) {
				chnInfo = list.get(i);
				if (channelFilter != null) {
					RssChannelInfo mChannel = channelFilter.findChannel(chnInfo.getUuid(), user.getUnitId(), user.getId());
					// 2: already subscribed, 0: not subscribed
					if (mChannel != null) {
						chnInfo.setAddState(2);
					} else {
						chnInfo.setAddState(0);
					}
				}
				String logoUrl = chnInfo.getLogoUrl();
				// relative logo paths get the logo base url
				if (!StringUtils3.isBlank(logoUrl) && !StringUtils3.isUrl(logoUrl)) {
					// For example, a logo of img/a.png becomes rss_Logo_Url followed by img/a.png,
					// while blank values and full URLs are left unchanged.
					chnInfo.setLogoUrl(AppUrls.rss_Logo_Url + logoUrl);
				}
				publishProgress(chnInfo);
			}
		}
		return true;
	}

	@Override
	protected void reportProgress(RssChannelInfo... info) {
		if (isCancelled())
			return;
		if (listener != null) {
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
