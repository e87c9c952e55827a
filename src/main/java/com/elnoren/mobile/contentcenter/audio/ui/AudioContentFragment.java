/*
 * Lists audio channels for one category, or for a search keyword, in pages that load as the user
 * scrolls, and opens the player for a tapped channel. loadChannels(false) starts over at page 1
 * with a full-screen wait bar. onScroll instead bumps page and calls loadChannels(true) to append
 * the next page behind a footer spinner, while the loading flag and page/pageCount, refreshed from
 * each result, gate further pages. Row download and remove actions go to a ResourceCloudService
 * binder bound in onActivityCreated and unbound in onDestroy. Outside search mode the host must
 * call setCataId before loadChannels(false).
 */
package com.elnoren.mobile.contentcenter.audio.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.audio.AudioChannelLoadTask;
import com.elnoren.mobile.contentcenter.ui.ChannelListAdapter;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelStats;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.gartetor.util.AppRunningHelper;
import com.gartetor.util.ToastUtils;
import com.gartetor.task.TaskCallback2;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声读物内容列表
 */
public class AudioContentFragment extends Fragment implements ServiceConnection,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		ChannelListAdapter.OnChannelActionListener {
	private View rootView;

	private ListView listView;
	private View waitBar;
	private RelativeLayout loadMoreLayout;
	private View footerView;

	private ChannelListAdapter channelAdapter;
	private List<RssChannelInfo> channelList;

	/**
	 * page is the page being or last requested, and pageCount is the upper bound taken from the
	 * last result; onScroll fetches more only while page < pageCount.
	 */
	private int page = 1;
	private int pageCount = 1;
	private String cataId;
	/**
	 * Set in onPreExecute and cleared in onPostExecute; while it is true, onScroll starts no
	 * further page.
	 */
	private boolean loading = false;/** 标记正在加载数据 **/
	private AudioChannelLoadTask channelLoader;
	private ResourceCloudService.LocalBinder serviceBinder;

	private boolean isSearch;
	private String keyWord;

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_audio_content, null);

		listView = (ListView) rootView.findViewById(R.id.contentLv);
		waitBar = rootView.findViewById(R.id.waitPressBar);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		channelList = new ArrayList<RssChannelInfo>();
		channelAdapter = new ChannelListAdapter(getActivity(), channelList,
				R.layout.rss_channel_list_item);
		channelAdapter.setResourceType(4);
		channelAdapter.setCollectionsDao(RssCollectionsDao.getInstance(getActivity()));
		channelAdapter.setOnChannelActionListener(this);
		listView.setAdapter(channelAdapter);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setFooterDividersEnabled(false);

		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_footer_more, null);
		loadMoreLayout = (RelativeLayout) footerView
				.findViewById(R.id.rlWaitMore);
		// The footer stays attached for the list's lifetime and only its spinner is shown or
		// hidden, so the footer row always takes the last position.
		loadMoreLayout.setVisibility(View.GONE);
		listView.addFooterView(footerView);

		// Flags 0 means no BIND_AUTO_CREATE, so serviceBinder is set only once the service is
		// running; until then row actions skip it.
		getActivity().bindService(
				new Intent(getActivity(), ResourceCloudService.class), this, 0);

		if (getArguments() != null) {
			isSearch = getArguments().getBoolean("isSearch", false);
			keyWord = getArguments().getString("keyWord");

			// Only search mode loads here; a category list waits for the host to set cataId and
			// call loadChannels.
			if (isSearch && keyWord != null) {
				loadChannels(false);
			}
		}
	}

	/**
	 * 加载频道列表数据
	 * 
	 * @param append
	 *            标记是否向后附加
	 */
	public void loadChannels(final boolean append) {
		// A fresh load restarts paging, while an append relies on the caller having already
		// advanced page.
		if (!append) {
			page = 1;
			pageCount = 1;
		}

		if (channelLoader != null && !channelLoader.isCancelled()) {
			channelLoader.cancel(true);
		}
		channelLoader = new AudioChannelLoadTask(getActivity());
		channelLoader.setListener(new TaskCallback2() {
			@Override
			public void onPreExecute() {
				// A fresh load empties the list and uses the central wait bar; an append keeps the
				// rows and shows only the footer spinner.
				if (!append) {
					listView.setFooterDividersEnabled(false);
					waitBar.setVisibility(View.VISIBLE);
					loadMoreLayout.setVisibility(View.GONE);
					channelAdapter.clearChannels();
				} else {
					listView.setFooterDividersEnabled(true);
					loadMoreLayout.setVisibility(View.VISIBLE);
				}
				loading = true;
			}

			@Override
			public void onUpdateProgress(Object result) {
				channelAdapter.addChannel((RssChannelInfo) result);
			}

			@Override
			public void onPostExecute(Object result) {
				waitBar.setVisibility(View.GONE);
				listView.setFooterDividersEnabled(true);
				loadMoreLayout.setVisibility(View.GONE);
				channelAdapter.notifyDataSetChanged();
				loading = false;

				RssChannelStats stat = (RssChannelStats) result;
				if (stat == null) { // a failed load (AudioChannelLoadTask hands on null) puts the paging back as it was
					if (append) {
						page--;
					}
					return;
				}
				// On success the result's read value becomes the current page and its starred
				// value the page limit that onScroll checks.
				page = stat.getRead();
				pageCount = stat.getStarred();
				// The toast appears only when a new search, not an appended page, produced no rows
				// at all.
				if (isSearch && !append
						&& channelAdapter.getCount() == 0) {
					ToastUtils.showToast(getActivity(),
							R.string.no_search_result_try_other_keyword);
				}
			}
		});
		channelLoader.setChannelFilter(RssCollectionsDao.getInstance(getActivity()));
		if (isSearch) {
			channelLoader.execute(new String[] { ApiUrls
					.getSearchUrl(keyWord, page) });
		} else {
			channelLoader.execute(new String[] { ApiUrls.getChannelListUrl(
					this.cataId, 4, page) });
		}
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This fires when the last item, counting the footer, is visible. Example: 20 rows plus
		// the footer give totalItemCount 21; with firstVisibleItem 15 and 6 visible, 21 == 15 + 6,
		// so on page 1 of 3 page becomes 2 and an append starts. totalItemCount > 2 skips nearly
		// empty lists.
		if (totalItemCount == firstVisibleItem + visibleItemCount
				&& totalItemCount > 2 && !loading && page < pageCount) {
			page ++;
			loadChannels(true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onChannelDownload(RssChannelInfo channel, long channelId) {
		// Without a connected binder the resource is not queued, but the added-resource
		// notification is still sent.
		if (serviceBinder != null) {
			serviceBinder.addResourceToFolder(channel, channelId);
		}
		AppRunningHelper.notifyResourceAdded(getActivity());
	}

	@Override
	public void onChannelRemoved(RssChannelInfo channel) {
		if (serviceBinder != null) {
			serviceBinder.removeResource(channel);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		serviceBinder = (ResourceCloudService.LocalBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the channel count belong to the footer row, which has no channel to
		// play.
		if (position >= channelList.size()) {
			return;
		}
		RssChannelInfo channel = channelList.get(position);
		AudioChannelInfo audioInfo = new AudioChannelInfo();
		audioInfo.setDxid(channel.getUuid());
		audioInfo.setName(channel.getChannel());
		Intent intent = new Intent(getActivity(), AudioPlayerActivity3.class);
		intent.putExtra("audioInfo", audioInfo);
		startActivity(intent);
	}

	public void hideWaitBar() {
		waitBar.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		if (channelLoader != null && !channelLoader.isCancelled()) {
			channelLoader.cancel(true);
		}

		getActivity().unbindService(this);
		super.onDestroy();
	}
}
