/*
 * Fragment form of the offline-download settings. After its host activity is created, it loads the
 * filtered collection list, reads the user's settings record and binds to RssDownloadService.
 * Ticking a row persists the collection's offline flag through RssCollectionsDao and, when the
 * binder is present, adds or removes its download. selectedCount and the all-online switch track
 * whether every listed collection is selected, and the all-online switch itself selects or clears
 * everything. The list is reloaded on resume when the subscription version in RssPrefs changes.
 */
package com.elnoren.mobile.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadService;
import com.elnoren.mobile.rss.RssPagingInfo;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.rss.dao.RssPrefs;
import com.elnoren.mobile.rss.dao.UserSettingDao;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class RssDownloadSettingsFragment extends Fragment implements ServiceConnection,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private ListView downloadListView;

	private Switch onlyWifiSwitch;

	private Switch allOnlineSwitch;

	private List<RssCollectionsInfo> collections;

	private RssDownloadAdapter2 adapter;

	private RssCollectionsDao collectionDao;

	private UserSettingDao settingsDao;

	private RssPagingInfo settings;

	/**
	 * The host activity, set in onActivityCreated and used for binding, unbinding and RssPrefs
	 * reads.
	 */
	private Context context;

	/**
	 * Subscription version seen at the last load, compared in onResume.
	 */
	private long lastUpdate = 0;

	/**
	 * Count of listed collections flagged offline; equal to collections.size() means all selected.
	 */
	private int selectedCount = 0;

	/**
	 * Null until onServiceConnected runs; every use is guarded.
	 */
	private RssDownloadService.DownloadBinder downloadBinder;

	private RssDownloadService.DownloadController downloadController;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		// The fragment's views are looked up through the host activity rather than through the
		// fragment's own view.
		initViews();
		initData();
		// Flags 0 means no BIND_AUTO_CREATE, so the binder arrives only if the service is already
		// running.
		context.bindService(new Intent(context, RssDownloadService.class), this, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters on the root element of the XML are not
		// applied.
		return inflater.inflate(R.layout.rss_download_settings, null);
	}

	private void initViews() {
		downloadListView = (ListView) getActivity().findViewById(R.id.lv_downLoadSettingList);
		onlyWifiSwitch = (Switch) getActivity().findViewById(R.id.swh_OnlyWifi);
		allOnlineSwitch = (Switch) getActivity().findViewById(R.id.swh_AllOnline);
	}

	private void initData() {
		collectionDao = RssCollectionsDao.getInstance(getActivity().getApplicationContext());
		collections = new ArrayList<RssCollectionsInfo>();
		// Runs before the switch listeners are attached, so its switch update reaches no listener
		// on the first load.
		loadCollections();
		adapter = new RssDownloadAdapter2(context, collections);
		adapter.setOnCollectionCheckListener(new RssDownloadAdapter2.OnCollectionCheckListener() {

			@Override
			public void onCollectionChecked(RssCollectionsInfo collection, boolean checked) {
				setCollectionOffline(collection, checked);
			}
		});
		downloadListView.setAdapter(adapter);
		downloadListView.setOnItemClickListener(this);
		String uid = LoginSession.getInstance(getActivity()).getUser().getId();
		settingsDao = UserSettingDao.getInstance(getActivity().getApplicationContext());
		settings = settingsDao.findByUsername(uid);
		// No saved record exists for this user, so start one keyed by the user id with Wi-Fi-only
		// off.
		if (settings == null) {
			settings = new RssPagingInfo();
			settings.setPageToken(uid);
			settings.setTotalCount(0);
		}
		onlyWifiSwitch.setChecked(settings.getTotalCount() == 1);
		onlyWifiSwitch.setOnCheckedChangeListener(this);
		allOnlineSwitch.setOnCheckedChangeListener(this);
		lastUpdate = RssPrefs.getSubscriptionVersion(context);
	}

	/**
	 * Persists one collection's offline flag and adjusts selectedCount. It turns the all-online
	 * switch on when the last item is ticked and off when any item is unticked. The service is
	 * updated only when bound.
	 */
	public void setCollectionOffline(RssCollectionsInfo collection, boolean offline) {
		RssDownloadCollectionsInfo downLoadCollection = new RssDownloadCollectionsInfo(collection);
		UserInfo user = LoginSession.getInstance(getActivity()).getUser();
		if (offline) {
			if (downloadBinder != null) {
				downloadBinder.addDownload(downLoadCollection);
			}
			collectionDao.addOffline(user.getUnitId(), user.getId(), collection.getSiteId());
			selectedCount++;
			if (selectedCount == collections.size()) {
				allOnlineSwitch.setChecked(true);
			}

		} else {
			collectionDao.removeOffline(user.getUnitId(), user.getId(), collection.getSiteId());
			// The count drops before the switch is turned off, so if that change reaches
			// onCheckedChanged, the all-online branch sees the count below the total and returns.
			selectedCount--;
			allOnlineSwitch.setChecked(false);
			if (downloadBinder != null) {
				downloadBinder.removeDownload(downLoadCollection);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		long timeStamp = RssPrefs.getSubscriptionVersion(context);
		// Reloads only when the subscription version has changed since the last load.
		if (timeStamp != lastUpdate) {
			lastUpdate = timeStamp;
			loadCollections();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps collections whose site id lacks the fixed-site prefix and whose resource type is 5 or
	 * 2, and counts those with readOffline == 1; a null DAO result leaves the list empty.
	 */
	public void loadCollections() {
		UserInfo user = LoginSession.getInstance(getActivity()).getUser();
		List<RssCollectionsInfo> tempList = collectionDao.getCollections(user.getUnitId(), user.getId());
		collections.clear();
		// the list is rebuilt, so the offline count starts over
		selectedCount = 0;
		if (tempList != null) {
			String fixedFid = getString(R.string.fixed_site_id_header);
			for (RssCollectionsInfo collection : tempList) {
				if (!collection.getSiteId().startsWith(fixedFid)) {
					if (collection.getResourceType() == 5 || collection.getResourceType() == 2) {
						collections.add(collection);
						if (collection.getReadOffline() == 1) {
							selectedCount++;
						}
					}
				}
			}
		}
		// An empty list leaves the switch on, since 0 == 0.
		allOnlineSwitch.setChecked(selectedCount == collections.size());
	}

	@Override
	public void onDestroy() {
		// Pairs with the bindService call in onActivityCreated.
		context.unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.downloadBinder = (RssDownloadService.DownloadBinder) service;
		if (downloadBinder != null) {
			// Gives the service the per-user settings and keeps its controller for the Wi-Fi-only
			// switch branch.
			downloadBinder.setUserSetting(settings);
			downloadController = downloadBinder.getController();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions that fall outside the collections list.
		if (position < 0 || position >= collections.size()) {
			return;
		}
		RssCollectionsInfo info = collections.get(position);
		// The flag is toggled first, then setCollectionOffline persists it and adjusts the count.
		if (info.getReadOffline() == 1) {
			info.setReadOffline(0);
			setCollectionOffline(info, false);
		} else {
			info.setReadOffline(1);
			setCollectionOffline(info, true);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.swh_OnlyWifi) {
			// Stored as 1 or 0 in the total count field and saved at once.
			settings.setTotalCount(isChecked ? 1 : 0);
			settingsDao.save(settings);
			// Turning Wi-Fi-only off starts downloading only when the service is bound and its
			// controller is neither running nor paused.
			if (!isChecked) {
				if (downloadController != null) {
					if (downloadController.isRunning() == false) {
						if (downloadController.isPaused() == false) {
							downloadController.setEnabled(true);
							downloadController.startDownload();
						}
					}
				}
			}
		} else if (buttonView.getId() == R.id.swh_AllOnline) {
			UserInfo user = LoginSession.getInstance(getActivity()).getUser();
			if (isChecked) {
				// Flags only collections not yet offline, so nothing is queued twice; afterwards
				// the count equals the list size.
				for (RssCollectionsInfo info : collections) {
					if (info.getReadOffline() == 0) {
						info.setReadOffline(1);
						RssDownloadCollectionsInfo downInfo = new RssDownloadCollectionsInfo(info);
						if (downloadBinder != null) {
							downloadBinder.addDownload(downInfo);
						}
						collectionDao.addOffline(user.getUnitId(), user.getId(), info.getSiteId());
					}
				}
				selectedCount = collections.size();
				adapter.notifyDataSetChanged();
			} else {
				// Switching off while the count is below the total does nothing; only clearing a
				// fully selected list un-flags every collection.
				if (selectedCount < collections.size()) {
					return;
				} else {
					for (RssCollectionsInfo info : collections) {
						info.setReadOffline(0);
						collectionDao.removeOffline(user.getUnitId(), user.getId(), info.getSiteId());
					}
					if (downloadBinder != null) {
						// One removeAll call clears the service's downloads instead of removing
						// them one at a time.
						downloadBinder.removeAll();
					}
					selectedCount = 0;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
