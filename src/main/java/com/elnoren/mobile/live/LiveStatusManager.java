/*
 * Keeps one process-wide cache of live statuses and polls a server for the ids that registered
 * trackers ask for. Each fetch first drops trackers that are null or whose activity has finished,
 * then gathers ids from the ones not paused. A background thread sends those ids in pages of at
 * most 50. Each page's result is posted back through the shared handler, which writes it into the
 * cache and hands it to the remaining trackers. When a fetch thread ends, the next poll is
 * scheduled 20 seconds later, and polling stops once a fetch finds no ids.
 */
package com.elnoren.mobile.live;

import android.os.Handler;
import android.os.SystemClock;

import com.elnoren.fanya.common.model.LiveStatus;
import com.elnoren.mobile.ApiUrls;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class LiveStatusManager {

	/**
	 * Minimum gap in milliseconds between non-forced fetches, and also the delay before each
	 * scheduled poll.
	 */
	private static final long POLL_INTERVAL = 20000;
	private static final int MAX_BATCH_SIZE = 50;

	/**
	 * Built when the class loads, so it posts to the looper of the thread that loaded it; cache
	 * writes and tracker callbacks from fetches run there.
	 */
	private static Handler handler = new Handler();
	/**
	 * True from the busy check until the fetch thread ends; a second fetch returns early while it
	 * is set.
	 */
	private boolean fetching;
	/**
	 * elapsedRealtime of the last fetch that passed the busy check, even one that then found no
	 * ids.
	 */
	private long lastFetchTime;
	/**
	 * Filled by fetched pages and updateStatus; entries are overwritten but never removed here.
	 */
	private final Map<LiveId, LiveStatus> statusMap = new HashMap<LiveId, LiveStatus>();

	private static volatile LiveStatusManager instance;

	private LiveStatusManager() {
	}

	/**
	 * Double-checked lazy creation; the volatile field makes the built instance visible to other
	 * threads.
	 */
	public static LiveStatusManager getInstance() {
		if (instance == null) {
			synchronized (LiveStatusManager.class) {
				if (instance == null) {
					instance = new LiveStatusManager();
				}
			}
		}
		return instance;
	}

	private final Set<LiveStatusTracker> listeners = new HashSet<LiveStatusTracker>();

	public void addListener(LiveStatusTracker listener) {
		listeners.add(listener);
		// Runs a fetch now only if 20 seconds have passed since the last one; otherwise it
		// schedules one.
		fetchStatuses(false);
	}

	public void removeListener(LiveStatusTracker listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns null both when the id was never cached and when null was stored for it.
	 */
	public LiveStatus getStatus(LiveId liveId) {
		if (statusMap.containsKey(liveId)) {
			return statusMap.get(liveId);
		}
		return null;
	}

	/**
	 * Null arguments and null key parts both count as empty, so findStatus(null, "x") matches a
	 * key with stream null or "" and vdoid "x". The scan is linear and returns the first match in
	 * HashMap order.
	 */
	public LiveStatus findStatus(String stream, String vdoid) {
		if (stream == null) {
			stream = "";
		}
		if (vdoid == null) {
			vdoid = "";
		}
		for (Map.Entry<LiveId, LiveStatus> entry : statusMap.entrySet()) {
			LiveId liveId = entry.getKey();
			if (liveId == null) {
				continue;
			}
			String s = liveId.getStreamName();
			if (s == null) {
				s = "";
			}
			String v = liveId.getVdoid();
			if (v == null) {
				v = "";
			}
			if (StringUtils3.isEqual(stream, s)
					&& StringUtils3.isEqual(vdoid, v)) {
				return entry.getValue();
			}
		}
		return null;
	}

	// Drops dead trackers and gathers the ids of the active ones
	private Set<LiveId> collectPendingIds() {
		Set<LiveId> pendingIds = new HashSet<LiveId>();
		for (Iterator<LiveStatusTracker> iter = listeners.iterator(); iter.hasNext();) {
			LiveStatusTracker tracker = iter.next();
			if (tracker == null || ActivityUtils.isActivityFinished(tracker.getContext())) {
				iter.remove();
				continue;
			}
			// Paused trackers stay registered but add no ids to this fetch.
			if (!tracker.isPaused()) {
				pendingIds.addAll(tracker.getLiveIds());
			}
		}
		return pendingIds;
	}

	/**
	 * Skips the 20-second throttle but not the busy check, so it does nothing while a fetch runs.
	 */
	public void refresh() {
		fetchStatuses(true);
	}

	private void scheduleRefresh() {
		// Removing first keeps at most one pending poll and restarts its 20-second delay.
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, POLL_INTERVAL);
	}

	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			fetchStatuses(false);
		}
	};

	private void fetchStatuses(boolean force) {
		if (!force) {
			long now = SystemClock.elapsedRealtime();
			// Example: a call 5 seconds after the last fetch does not fetch; it schedules a poll
			// 20 seconds from now.
			if ((now - lastFetchTime) < POLL_INTERVAL) {
				scheduleRefresh();
				return;
			}
		}
		// No poll is scheduled here; the running fetch schedules one when it ends.
		if (fetching) {
			return;
		}

		lastFetchTime = SystemClock.elapsedRealtime();
		fetching = true;
		final Set<LiveId> pendingIds = collectPendingIds();
		// Nothing is scheduled on this path, so polling stops until addListener or refresh is
		// called.
		if (pendingIds.isEmpty()) {
			fetching = false;
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<LiveId> idList = new ArrayList<LiveId>();
					idList.addAll(pendingIds);
					pendingIds.clear();
					
					// Page ppnum spans indexes (ppnum-1)*50 up to ppnum*50 or the list end. For
					// 120 ids the pages are 0-49, 50-99 and 100-119, and the loop exits at ppnum 4
					// because 120 is not above 150.
					int ppnum = 1;
					do {
						List<LiveId> list;
						if (idList.size() >= (ppnum * MAX_BATCH_SIZE)) {
							list = idList.subList((ppnum - 1) * MAX_BATCH_SIZE, ppnum * MAX_BATCH_SIZE);
						} else {
							list = idList.subList((ppnum - 1) * MAX_BATCH_SIZE, idList.size());
						}
						
						// A failed or non-success request gives an empty map, which is still
						// posted and passed to trackers.
						Map<LiveId, LiveStatus> statuses = requestStatuses(list);
						// Each page is cached and pushed to trackers on the handler's thread as
						// soon as it arrives, not after all pages finish.
						final Map<LiveId, LiveStatus> page = new HashMap<LiveId, LiveStatus>(statuses);
						handler.post(new Runnable() {
							@Override
							public void run() {
								storeStatuses(page);
								notifyListeners(page);
							}
						});
						statuses.clear();
						
						ppnum++;
					} while (idList.size() > ((ppnum - 1) * MAX_BATCH_SIZE));
					
					idList.clear();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after every fetch thread, so each one ends by scheduling the next poll.
					fetching = false;
					scheduleRefresh();
				}
			}
		}).start();
	}

	/**
	 * Sends the non-null ids as a JSON array in a multipart field named data. Each returned status
	 * is keyed by a new LiveId built from its stream name and vdoid, so lookups with a caller's
	 * ids match only as far as LiveId equality compares those fields.
	 */
	private Map<LiveId, LiveStatus> requestStatuses(List<LiveId> ids) {
		Map<LiveId, LiveStatus> statuses = new HashMap<LiveId, LiveStatus>();
		try {
			String url = ApiUrls.getLiveStatusUrl();
			List<LiveId> list = new ArrayList<LiveId>();
			for (LiveId id : ids) {
				if (id == null) {
					continue;
				}
				list.add(id);
			}

			MultipartEntity mpEntity = new MultipartEntity();
			StringBody body = new StringBody(GsonHelper.getInstance().toJson(list), Charset.forName("UTF-8"));
			mpEntity.addPart("data", body);
			String response = NetworkUtils2.post(url, mpEntity);
			LiveStatusResult r = null;
			if (!StringUtils3.isEmpty(response)) {
				r = GsonHelper.getInstance().fromJson(response, LiveStatusResult.class);
			}
			// Only a parsed reply whose message is exactly "success" and whose data list is not
			// empty fills the map.
			if (r != null
					&& StringUtils3.isEqual(r.getMessage(), "success")
					&& r.getData() != null && !r.getData().isEmpty()) {
				for (LiveStatus status : r.getData()) {
					if (status == null) {
						continue;
					}
					LiveId liveId = new LiveId();
					liveId.setStreamName(status.getStreamName());
					liveId.setVdoid(status.getVdoid());
					statuses.put(liveId, status);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statuses;
	}

	private void storeStatuses(Map<LiveId, LiveStatus> statuses) {
		statusMap.putAll(statuses);
	}

	/**
	 * Stores and notifies on the calling thread, without going through the handler.
	 */
	public void updateStatus(LiveId id, LiveStatus status) {
		statusMap.put(id, status);
		Map<LiveId, LiveStatus> statuses = new HashMap<LiveId, LiveStatus>();
		statuses.put(id, status);
		notifyListeners(statuses);
	}

	/**
	 * Prunes trackers the same way collectPendingIds does, but paused trackers still receive
	 * updates.
	 */
	private void notifyListeners(Map<LiveId, LiveStatus> statuses) {
		for (Iterator<LiveStatusTracker> iter = listeners.iterator(); iter.hasNext();) {
			LiveStatusTracker tracker = iter.next();
			if (tracker == null || ActivityUtils.isActivityFinished(tracker.getContext())) {
				iter.remove();
				continue;
			}
			tracker.updateStatuses(statuses);
		}
	}
}
