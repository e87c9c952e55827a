/*
 * Loads one page of mixed resources, both channels and apps, from a URL for a given folder id and
 * type, and streams them to a TaskCallback. Each item is marked as already added or not for the
 * logged-in user. The parsed total and page size go into an RssChannelStats that is passed on in
 * onPostExecute. All marking, including logo rewriting for channels, happens only when an
 * RssCollectionsDao has been set through setChannelFilter; otherwise items are published as
 * parsed.
 */
package com.elnoren.mobile.contentcenter;

import android.content.Context;

import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.cache.AppDao;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.db.ResourceStore;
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

public class ResourceLoadTask extends MyAsyncTask<String, IResourceInfo, Void> {

	private Context context;
	private RssCollectionsDao channelFilter;
	private TaskCallback listener;
	private RssChannelStats result;
	private int count;

	public ResourceLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		String url = params[0];
		// The second and third parameters must be decimal integers. A non-numeric value makes
		// Integer.parseInt throw a NumberFormatException, and fewer than three parameters fails
		// the array access.
		int fid = Integer.parseInt(params[1]);
		int type = Integer.parseInt(params[2]);
		List<IResourceInfo> list = new ArrayList<IResourceInfo>();
		count = NPDataParser.parseResources(url, list, fid, type);
		result = new RssChannelStats();
		result.setTotalCount(count);
		result.setPageSize(list.size());
		IResourceInfo resourceInfo;
		UserInfo user = LoginSession.getInstance(context).getUser();
		for (int i = 0; i < list.size(); i++) {
			resourceInfo = list.get(i);
			if (channelFilter != null) {
				if (resourceInfo instanceof RssChannelInfo) {
					RssChannelInfo chnInfo = (RssChannelInfo) resourceInfo;
					RssChannelInfo mChannel = channelFilter.findChannel(chnInfo.getUuid(), user.getUnitId(), user.getId());
					// 2: already subscribed, 0: not subscribed; the markets subscribe into ResourceStore
					Resource res = ResourceConverter.toResource(chnInfo, user);
					// A channel counts as subscribed if either the collections DAO or the
					// ResourceStore holds it, with the store looked up by the owner, catalogue id
					// and key of the converted Resource.
					if (mChannel != null || ResourceStore.getInstance(context).exists(res.getOwner(), res.getCataid(), res.getKey())) {
						chnInfo.setAddState(2);
					} else {
						chnInfo.setAddState(0);
					}

					String logoUrl = chnInfo.getLogoUrl();
					// relative logo paths get the logo base url
					if (!StringUtils3.isBlank(logoUrl) && !StringUtils3.isUrl(logoUrl)) {
						chnInfo.setLogoUrl(AppUrls.rss_Logo_Url + logoUrl);
					}

				} else if (resourceInfo instanceof AppInfo) {
					AppInfo app = (AppInfo) resourceInfo;
					// Apps without a catalogue id keep whatever added flag the parser gave them,
					// since no per-catalogue AppDao can be chosen for them.
					if (!StringUtils3.isEmpty(app.getCataId())) {
						AppDao dao = AppDao.getInstance(context, app.getCataId());
						if (dao.existsByAidOwnerUnit(app.getAid(), user.getId(), user.getUnitId()))
							app.setAdded(true);
						else
							app.setAdded(false);

					}
				}
			}
			// Every item is published, whether or not it was marked.
			publishProgress(resourceInfo);
		}
		return null;
	}

	@Override
	protected void reportProgress(IResourceInfo... info) {
		if (isCancelled())
			return;
		if (listener != null) {
			listener.onUpdateProgress(info[0]);
		}

	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			// The listener gets the paging stats rather than the Void result.
			listener.onPostExecute(this.result);
		}
		listener = null;
	}

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	public RssCollectionsDao getChannelFilter() {
		return channelFilter;
	}

	public void setChannelFilter(RssCollectionsDao channelFilter) {
		this.channelFilter = channelFilter;
	}
}
