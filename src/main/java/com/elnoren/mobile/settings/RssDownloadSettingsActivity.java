/*
 * Lets the signed-in user choose which subscribed collections are kept for offline reading and
 * whether downloads run on Wi-Fi only. onCreate builds the views, loads the filtered collection
 * list from RssCollectionsDao, reads the user's settings record, then binds to RssDownloadService.
 * Each tick or untick writes the offline flag through the DAO and, once the service binder has
 * arrived, adds or removes the matching download. selectedCount, the count label, the all-online
 * switch and the select-all checkbox are kept in step with the per-item flags. The list is
 * reloaded on resume when the subscription version in RssPrefs has changed.
 */
package com.elnoren.mobile.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.LegacyActivity;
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
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.BackGestureListener;
import com.gartetor.widget.Switch;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own service connection and its own click, list-item and checked-change listener, so
 * all of these callbacks share the fields below.
 */
public class RssDownloadSettingsActivity extends LegacyActivity implements ServiceConnection, View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private ListView downloadListView;

	private Switch onlyWifiSwitch;

	private Switch allOnlineSwitch;

	private Button backButton;

	private TextView titleView;

	private TextView selectedCountView;

	private CheckBox selectAllCheckBox;

	/**
	 * Filtered collections shown in the list. The same list object is handed to the adapter, then
	 * cleared and refilled in place by loadCollections before notifyDataSetChanged is called.
	 */
	private List<RssCollectionsInfo> collections;

	private RssDownloadAdapter2 adapter;

	private GestureDetector gestureDetector;

	private RssCollectionsDao collectionDao;

	private UserSettingDao settingsDao;

	/**
	 * Per-user settings record. Its total count field holds the Wi-Fi-only flag, 1 for on and 0
	 * for off, and the record is handed to the service on connect.
	 */
	private RssPagingInfo settings;

	private Context context;

	/**
	 * Subscription version seen at the last load; onResume reloads only when RssPrefs reports a
	 * different value.
	 */
	private long lastUpdate = 0;

	/**
	 * Number of listed collections flagged for offline reading; it is compared with
	 * collections.size() to decide whether everything is selected.
	 */
	private int selectedCount = 0;

	/**
	 * Null until onServiceConnected runs, and every use is guarded against null.
	 */
	private RssDownloadService.DownloadBinder downloadBinder;

	private RssDownloadService.DownloadController downloadController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_download_settings);
		context = this;
		initViews();
		initGesture();
		initData();
		// Flags 0 means no BIND_AUTO_CREATE, so the connection arrives only if the service is
		// already running. The bind comes after initData, so settings is ready when
		// onServiceConnected runs.
		bindService(new Intent(this, RssDownloadService.class), this, 0);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("离线管理");
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		downloadListView = (ListView) findViewById(R.id.lv_downLoadSettingList);
		onlyWifiSwitch = (Switch) findViewById(R.id.swh_OnlyWifi);
		allOnlineSwitch = (Switch) findViewById(R.id.swh_AllOnline);
		selectAllCheckBox = (CheckBox) findViewById(R.id.cbSelecteAll);
		selectedCountView = (TextView) findViewById(R.id.tvSelectedCount);
	}

	private void initGesture() {
		// A right swipe finishes the activity; onTouchEvent feeds touch events to this detector.
		gestureDetector = new GestureDetector(this, new BackGestureListener(this) {
			@Override
			public void onSwipeRight() {
				ActivityUtils.finishActivity(RssDownloadSettingsActivity.this);
			}
		});
	}

	private void initData() {
		collectionDao = RssCollectionsDao.getInstance(getApplicationContext());
		collections = new ArrayList<RssCollectionsInfo>();
		// Runs before the check listeners are attached below, so the checkbox and switch updates
		// made inside loadCollections reach no listener on the first load.
		loadCollections();
		adapter = new RssDownloadAdapter2(this, collections);
		adapter.setOnCollectionCheckListener(new RssDownloadAdapter2.OnCollectionCheckListener() {

			@Override
			public void onCollectionChecked(RssCollectionsInfo collection, boolean checked) {
				setCollectionOffline(collection, checked);
			}
		});
		downloadListView.setAdapter(adapter);
		downloadListView.setOnItemClickListener(this);
		String uid = LoginSession.getInstance(this).getUser().getId();
		settingsDao = UserSettingDao.getInstance(getApplicationContext());
		settings = settingsDao.findByUsername(uid);
		// No saved record exists for this user, so start one keyed by the user id with Wi-Fi-only
		// off; it is saved only when the Wi-Fi switch changes.
		if (settings == null) {
			settings = new RssPagingInfo();
			settings.setPageToken(uid);
			settings.setTotalCount(0);
		}
		// Restored before the listener is attached, so restoring the state neither saves the
		// record nor starts downloads.
		onlyWifiSwitch.setChecked(settings.getTotalCount() == 1);
		onlyWifiSwitch.setOnCheckedChangeListener(this);
		allOnlineSwitch.setOnCheckedChangeListener(this);
		selectAllCheckBox.setOnCheckedChangeListener(this);
		lastUpdate = RssPrefs.getSubscriptionVersion(this);
	}

	/**
	 * Persists one collection's offline flag, updates the count, and updates the all-selected
	 * controls. The caller has already changed the item's own readOffline flag. The DAO write
	 * always happens, while the service download is added or removed only when the binder is
	 * connected.
	 */
	public void setCollectionOffline(RssCollectionsInfo collection, boolean offline) {
		RssDownloadCollectionsInfo downLoadCollection = new RssDownloadCollectionsInfo(collection);
		UserInfo user = LoginSession.getInstance(this).getUser();
		if (offline) {
			if (downloadBinder != null) {
				downloadBinder.addDownload(downLoadCollection);
			}
			collectionDao.addOffline(user.getUnitId(), user.getId(), collection.getSiteId());
			selectedCount++;
			// The last unselected item was just ticked, for example 9 of 10 becomes 10 of 10, so
			// both all-selected controls turn on.
			if (selectedCount == collections.size()) {
				allOnlineSwitch.setChecked(true);
				selectAllCheckBox.setChecked(true);
			}

		} else {
			collectionDao.removeOffline(user.getUnitId(), user.getId(), collection.getSiteId());
			// The count drops before the select-all checkbox is cleared. Clearing it calls
			// onCheckedChanged, which then sees selectedCount below the list size and returns
			// instead of un-flagging every collection.
			selectedCount--;
			allOnlineSwitch.setChecked(false);
			selectAllCheckBox.setChecked(false);
			if (downloadBinder != null) {
				downloadBinder.removeDownload(downLoadCollection);
			}
		}

		// Shown as the prefix string followed by count/total, for example 3/10.
		selectedCountView.setText(getString(R.string.selected_count) + selectedCount + "/" + collections.size());
	}

	@Override
	protected void onResume() {
		super.onResume();
		long timeStamp = RssPrefs.getSubscriptionVersion(this);
		// Only a changed subscription version triggers a reload, so returning to this screen
		// otherwise does no DAO work.
		if (timeStamp != lastUpdate) {
			lastUpdate = timeStamp;
			loadCollections();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds the list from the DAO for the current user's unit and id. It keeps only collections
	 * whose site id lacks the fixed-site prefix and whose resource type is 5 or 2, and counts
	 * those already flagged offline (readOffline == 1).
	 */
	public void loadCollections() {
		UserInfo user = LoginSession.getInstance(this).getUser();
		List<RssCollectionsInfo> tempList = collectionDao.getCollections(user.getUnitId(), user.getId());
		collections.clear();
		// the list is rebuilt, so the offline count starts over
		selectedCount = 0;
		// A null result leaves an empty list with a count of 0.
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
		// An empty list also counts as all selected, since 0 == 0. On a reload from onResume the
		// listeners are attached: checking select-all finds nothing left to flag, and unchecking
		// it returns early because the count is below the total.
		if (selectedCount == collections.size()) {
			allOnlineSwitch.setChecked(true);
			selectAllCheckBox.setChecked(true);
		} else {
			allOnlineSwitch.setChecked(false);
			selectAllCheckBox.setChecked(false);
		}

		selectedCountView.setText(getString(R.string.selected_count) + selectedCount + "/" + collections.size());
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this click listener.
		if (v.equals(backButton)) {
			onBackPressed();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector only observes the event; it is still passed on to the superclass.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in onCreate.
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.downloadBinder = (RssDownloadService.DownloadBinder) service;
		if (downloadBinder != null) {
			// Gives the service the per-user settings and keeps its controller for the Wi-Fi-only
			// switch handler.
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
		// The item's flag is toggled first, then setCollectionOffline persists it and adjusts the
		// count, and notifyDataSetChanged redraws the row.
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
			// Turning Wi-Fi-only off starts downloading, but only when the service is bound and
			// its controller is neither running nor paused.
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
			selectAllCheckBox.setChecked(isChecked);
		} else if (buttonView.getId() == R.id.cbSelecteAll) {
			UserInfo user = LoginSession.getInstance(this).getUser();
			if (isChecked) {
				// Flags only the collections not yet offline, so already queued ones are not added
				// twice; afterwards the count equals the list size.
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
				// Unchecking while the count is below the total changes nothing; this is what
				// happens when setCollectionOffline or loadCollections clears the box. Only
				// clearing it from a fully selected state un-flags every collection.
				if (selectedCount < collections.size()) {
					return;
				} else {
					for (RssCollectionsInfo info : collections) {
						info.setReadOffline(0);
						collectionDao.removeOffline(user.getUnitId(), user.getId(), info.getSiteId());
					}
					if (downloadBinder != null) {
						// One removeAll call clears the service's downloads instead of removing
						// them item by item.
						downloadBinder.removeAll();
					}
					selectedCount = 0;
					adapter.notifyDataSetChanged();
				}
			}
			selectedCountView.setText(getString(R.string.selected_count) + selectedCount + "/" + collections.size());
		}
	}
}
