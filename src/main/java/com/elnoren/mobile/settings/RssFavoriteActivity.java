/*
 * Shows the user's favorite items in a list, loaded by a FavoriteLoadTask reading from the
 * per-user RssFavoriteDao. The task reports items one at a time through onUpdateProgress, which
 * buffers them in favoriteItems and starts any needed cover downloads. onPostExecute moves the
 * buffer into the adapter in one pass and shows the empty view when nothing loaded. onResume
 * repeats the load when the favorite version in RssPrefs has changed, and tapping a favorite opens
 * the reader in favorite mode.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ImageDownloadTask;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.FavoriteLoadTask;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssChannelStats;
import com.elnoren.mobile.rss.dao.RssFavoriteDao;
import com.elnoren.mobile.rss.dao.RssPrefs;
import com.elnoren.mobile.rss.ui.RssChannelAdapter;
import com.elnoren.mobile.rss.ui.RssChannelContentReadActivity;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.BackGestureListener;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.task.TaskCallback2;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RssFavoriteActivity extends LegacyActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		RssChannelAdapter.OnFavoriteClickListener {

	private View titleBar;

	private RelativeLayout contentContainer;

	private Button backButton;

	private TextView titleView;

	private ListView listView;

	private View doneButton;

	private View progressBar;

	private RssChannelAdapter favoriteAdapter;

	/**
	 * List handed to the adapter at construction; its size drives the empty state and bounds the
	 * clicked position.
	 */
	private List<RssChannelItemInfo> items;

	/**
	 * Buffer for items reported during a load; it is recreated in onPreExecute and emptied by
	 * flushPending.
	 */
	protected ArrayList<RssChannelItemInfo> favoriteItems;

	private FavoriteLoadTask loadTask;

	private RssFavoriteDao favoriteDao;

	private GestureDetector gestureDetector;

	private GestureRelativeLayout gestureLayout;

	/**
	 * Favorite version seen at the last load, compared in onResume.
	 */
	private long lastUpdate = 0;

	private int page = 1;

	/**
	 * True from the task's pre-execute callback until its post-execute callback.
	 */
	protected boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_channel_content);
		initViews();

		items = new ArrayList<RssChannelItemInfo>();
		favoriteAdapter = new RssChannelAdapter(this, items);
		favoriteAdapter.setFavoriteMode(true);
		favoriteAdapter.setOnFavoriteClickListener(this);

		UserInfo user = LoginSession.getInstance(this).getUser();
		favoriteDao = RssFavoriteDao.getInstance(getApplicationContext(), user.getId());

		listView.setAdapter(favoriteAdapter);
		listView.setOnScrollListener(this);
		titleView.setText(R.string.my_favorites);
		Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		loadFavorites();
		// Recorded after the load starts, so the first onResume sees no change and does not load a
		// second time.
		lastUpdate = RssPrefs.getFavoriteVersion(this);
		backButton.setOnClickListener(this);
		// Right swipes go to BackGestureListener's own handling; dispatchTouchEvent feeds every
		// event to this detector.
		gestureDetector = new GestureDetector(this, new BackGestureListener(this) {
			@Override
			public boolean onSwipeRightHandled() {
				return super.onSwipeRightHandled();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// An event the detector consumes stops here and does not reach the list or other views.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void loadFavorites() {
		loadTask = new FavoriteLoadTask(this);
		loadTask.setSource(favoriteDao);
		loadTask.setListener(new TaskCallback2() {

			@Override
			public void onPreExecute() {
				loading = true;
				// Clears what is shown and starts a fresh buffer, so a reload from onResume
				// replaces the list rather than appending to it.
				favoriteAdapter.clear();
				findViewById(R.id.view_no_content).setVisibility(View.GONE);
				favoriteItems = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onPostExecute(Object result) {
				// Buffered items are handed to the adapter in one batch with a single notify.
				flushPending();
				RssChannelStats channelStats = (RssChannelStats) result;
				// When items is empty the first clause is already true, so the empty view and
				// toast appear exactly when items is empty and the stats' unread count is zero or
				// less.
				if ((items.size() <= 0 || channelStats.getStarred() <= page)
						&& items.size() <= 0 && channelStats.getUnread() <= 0) {
					findViewById(R.id.view_no_content).setVisibility(View.VISIBLE);
					ToastUtils.showToast(RssFavoriteActivity.this, R.string.message_no_favorite);
				}
				progressBar.setVisibility(View.GONE);
				loading = false;
			}

			@Override
			public void onUpdateProgress(Object item) {
				addItem(item);

				// The spinner hides when the first item arrives, not only at the end of the load.
				progressBar.setVisibility(View.GONE);
			}
		});
		loadTask.setPage(page);
		loadTask.start(new String[0]);
	}

	/**
	 * Buffers every reported item, but skips cover downloads for resource type 11. A cover is
	 * fetched only when its URL is a real URL, the cache path is known and no cached file exists
	 * yet; an item whose cover is already on disk starts no task.
	 */
	private void addItem(Object obj) {
		RssChannelItemInfo item = (RssChannelItemInfo) obj;
		favoriteItems.add(item);
		int resType = item.getResourceType();
		if (resType == 11) {
			return;
		}
		String imageUrl = item.getIphCover();
		String currLocalPath = CachePaths.getCoverPath(item.getId());
		File localImageFile = new File(currLocalPath);
		if (imageUrl != null && currLocalPath != null && StringUtils3.isUrl(imageUrl) && !localImageFile.exists()) {
			// Saves the cover to the cache path that CachePaths gives for the item id.
			new ImageDownloadTask().start(new String[] { imageUrl, currLocalPath });
		}
	}

	private void initViews() {
		titleBar = findViewById(R.id.activityTitle);
		titleBar.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.lvRssChannelContent);
		progressBar = findViewById(R.id.pbRssChannelContentWait);
		gestureLayout = (GestureRelativeLayout) findViewById(R.id.mrlContainer);
		titleView = (TextView) findViewById(R.id.tvTitle);
		doneButton = findViewById(R.id.btnDone);
		doneButton.setVisibility(View.GONE);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// Both buttons close the screen; only the back button adds the slide-out animation.
		if (vId == R.id.btnDone) {
			finish();
		} else if (vId == R.id.btnBack) {
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		long timeStamp = RssPrefs.getFavoriteVersion(this);
		// Reloads only when the favorite version has changed since the last load.
		if (timeStamp != lastUpdate) {
			lastUpdate = timeStamp;
			loadFavorites();
		}
	}

	/**
	 * Moves buffered items into the adapter, refreshes once, and empties the buffer so a later
	 * flush adds nothing twice.
	 */
	private void flushPending() {
		for (RssChannelItemInfo item : favoriteItems) {
			favoriteAdapter.addItem(item);
		}
		favoriteAdapter.notifyDataSetChanged();
		favoriteItems.clear();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Footer dividers are shown only while the list has rows.
		if (totalItemCount == 0) {
			listView.setFooterDividersEnabled(false);
		} else {
			listView.setFooterDividersEnabled(true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onFavoriteClick(RssChannelItemInfo item, int position) {
		// The position must index items, and null items are ignored.
		if (position < 0 || position >= items.size()) {
			return;
		}
		if (item == null) {
			return;
		}
		Intent intent = new Intent(this, RssChannelContentReadActivity.class);
		// The reader receives a 1-based position, so the first row (0) is sent as 1, along with
		// the item id and the favorite flag.
		intent.putExtra("position", position + 1);
		intent.putExtra("id", item.getId());
		intent.putExtra("favorite", true);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
}
