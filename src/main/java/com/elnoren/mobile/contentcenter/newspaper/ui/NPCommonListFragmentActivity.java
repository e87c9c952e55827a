/*
 * Hosts a paged list of newspaper channels. The activity wraps one ChannelListFragment built from
 * its intent's "bundle" extra, and both swipe-right and back return the bundle's group position as
 * the result. The fragment runs ChannelLoadTask one page at a time, appends each page to its
 * channel list and caches channel images as channels stream in. Paging state comes from the task's
 * MSG_COMPLETE message. Scrolling to the last row loads the next page while isLoading is false,
 * and the footer row stays until the last page arrives. Subscription changes update a bound cloud
 * service and the shared market state.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SearchViewCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.newspaper.ChannelLoadTask;
import com.elnoren.mobile.main.subscribemarket.SubscribeMarket;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelStats;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.task.TaskCallback2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.AppRunningHelper;
import com.gartetor.util.BackGestureListener;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NPCommonListFragmentActivity extends LegacyFragmentActivity {

	private GestureDetector gestureDetector;

	public static final String EXTRA_TITLE_BAR_SHOW = "isTitleBarShow";
	
	@Override
	protected void onCreate(Bundle aSavedState) {
		super.onCreate(aSavedState);
		setContentView(R.layout.activity_fragment_container);
		FragmentManager fm = getSupportFragmentManager();

		ChannelListFragment fragment = new ChannelListFragment();
		// The intent must carry a "bundle" extra. It becomes the fragment arguments, with the
		// title-bar flag forced on so the fragment shows its own header.
		Bundle bundleFrom = getIntent().getBundleExtra("bundle");
		bundleFrom.putBoolean(EXTRA_TITLE_BAR_SHOW, true);
		fragment.setArguments(bundleFrom);
		fm.beginTransaction()
				.add(R.id.fl_container, fragment).commit();

		setupGestureDetector();
	}

	private void setupGestureDetector() {
		gestureDetector = new GestureDetector(this, new BackGestureListener(
				this) {
			@Override
			public void onSwipeRight() {
				finishWithResult();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Let the swipe-back gesture consume the event first
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns the bundle's "groupPosition" as the RESULT_OK data, or 0 when it is absent.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("groupPosition", getIntent().getBundleExtra("bundle")
				.getInt("groupPosition"));
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.scale_in_left,
				R.anim.slide_out_right);
	}

	public static class ChannelListFragment extends ListFragment implements
			ServiceConnection, AbsListView.OnScrollListener, ChannelListAdapter.ChannelActionListener {

		/**
		 * These values match the internal ids the support ListFragment looks up. Once onCreateView
		 * assigns them, setListShown and setEmptyText work on this custom layout.
		 */
		static final int ID_EMPTY_VIEW = 0x00ff0001;
		static final int ID_PROGRESS_CONTAINER = 0x00ff0002;
		static final int ID_LIST_CONTAINER = 0x00ff0003;

		protected final static int PAGE_SIZE = 30;
		private final static int INITIAL_INDEX = 0;
		private final static String TAG = "NPCommonListFragmentActivity$a";
		protected static final String ARG_FOOTER_VIEW_REMOVED = "footerViewRemoved";

		private static final int INITIAL_POSITION = 0;
		/**
		 * Sentinel meaning no area id was given. With it and no search flag, the list loads the
		 * "requestUrl" argument (the hot and all tabs); without that argument nothing loads.
		 */
		private static final int DEFAULT_AREA_ID = -10;

		SearchViewCompat.OnQueryTextListenerCompat queryListener;
		String requestUrl;
		ChannelListAdapter adapter;

		private RssCollectionsDao subscriptionManager;
		private ResourceCloudService.LocalBinder cloudService;
		protected int totalPages;
		private int currentPage;
		private ArrayList<RssChannelInfo> channels;
		/**
		 * Starts true, so scrolling cannot trigger a load until the first MSG_COMPLETE reports
		 * more pages. It is set true again before each further load.
		 */
		private boolean isLoading = true;
		private ImageLoader2 imageLoader = ImageLoader2.getInstance();
		private View footerView;
		/**
		 * Runs on the looper of the thread that constructs the fragment. MSG_RESET only redraws,
		 * and MSG_LOADING and other codes are ignored. MSG_COMPLETE compares getStarred() with
		 * currentPage. For example, 3 against page 1 clears isLoading so the next page may load. 3
		 * against page 3 records ARG_FOOTER_VIEW_REMOVED and drops the footer, leaving isLoading
		 * true so loading stops. 0 changes neither. totalPages then takes getTotal().
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ChannelLoadTask.MSG_RESET:
					adapter.notifyDataSetChanged();
					break;
				case ChannelLoadTask.MSG_COMPLETE:
					if (msg.obj != null) {
						RssChannelStats pageInfo = (RssChannelStats) msg.obj;
						if (pageInfo.getStarred() > currentPage) {
							isLoading = false;
						} else if (pageInfo.getStarred() > 0
								&& pageInfo.getStarred() == currentPage) {
							getArguments().putBoolean(
									ARG_FOOTER_VIEW_REMOVED, true);
							// The flag lives in the arguments so it survives view recreation.
							if (isVisible()) {
								getListView().removeFooterView(footerView);
							}
						}
						totalPages = pageInfo.getTotal();
					}
					break;
				default:
				}
			}
		};

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			setEmptyText(getActivity().getString(R.string.no_data));
			setHasOptionsMenu(true);
			getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

			// A reused fragment clears the old list before reloading. The adapter, DAO and
			// listeners are created once and keep pointing at the same list object.
			if (channels == null)
				channels = new ArrayList<RssChannelInfo>();
			else
				channels.clear();
			if (adapter == null) {
				adapter = new ChannelListAdapter(getActivity(), channels);
				subscriptionManager = RssCollectionsDao
						.getInstance(getActivity().getApplicationContext());
				adapter.setSubscriptionManager(subscriptionManager);
				adapter.setDisplayMode(2);
				adapter.setActionListener(this);
				setListAdapter(adapter);
			}

			setListShownNoAnimation(false);
			loadPage();
			// Flag 0 binds without creating the service, so cloudService stays null until the
			// service runs and onServiceConnected fires.
			getActivity().bindService(
					new Intent(getActivity(), ResourceCloudService.class),
					this, 0);
		}

		/**
		 * Does nothing when no URL can be built. The emptiness check runs before currentPage is
		 * clamped to at least 1, so 0 on the first call becomes 1, and the URL that is sent is
		 * rebuilt after the clamp. Each finished page is appended to channels. Each streamed
		 * channel with an image URL and a uuid has its image downloaded to the cache path if
		 * missing, and the list redraws once the image is saved.
		 */
		private void loadPage() {
			if (StringUtils3.isNullOrEmpty(buildRequestUrl()))
				return;
			ChannelLoadTask task = new ChannelLoadTask(getActivity(),
					new TaskCallback2() {
						@Override
						public void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						public void onPostExecute(Object result) {
							super.onPostExecute(result);
							if (result != null) {
								channels.addAll((List<RssChannelInfo>) result);
								adapter.notifyDataSetChanged();
							}
							// Swaps the progress view for the list only while the fragment is
							// visible.
							if (isVisible()) {
								setListShownNoAnimation(true);
							}
						}

						@Override
						public void onUpdateProgress(Object result) {
							super.onUpdateProgress(result);
							if (result != null) {
								RssChannelInfo channel = (RssChannelInfo) result;
								if (channel.getImgUrl() == null
										|| channel.getImgUrl().equals("")
										|| channel.getUuid() == null
										|| channel.getUuid().equals("")) {
									return;
								}
								final String imagePath = CachePaths
										.getImagePath(channel.getImgUrl());
								if (StringUtils3.isEmpty(imagePath)) {
									return;
								}
								File file = new File(imagePath);
								if (!file.exists()) {
									imageLoader.loadImage(
											channel.getImgUrl(),
											new ImageLoadListener() {
												@Override
												public void onStarted(
														String imageUri,
														View view) {
												}

												@Override
												public void onFailed(
														String imageUri,
														View view,
														LoadingException e) {
												}

												@Override
												public void onComplete(
														String imageUri,
														View view,
														Bitmap bitmap) {
													if (bitmap != null) {
														ActivityUtils
																.saveBitmap(
																		bitmap,
																		imagePath);
														adapter.notifyDataSetChanged();
													}
												}

												@Override
												public void onCancelled(
														String imageUri,
														View view) {
												}
											});
								}
							}
						}
					});
			task.setSubscriptionManager(subscriptionManager);
			task.setHandler(handler);
			currentPage = currentPage <= 1 ? 1 : currentPage;
			Log.i(TAG, "curPage: " + currentPage);
			task.execute(new String[] { buildRequestUrl() });
		}

		/**
		 * Search comes first: with isSearch set, the keyword and current page build the URL.
		 * Otherwise a real areaId builds an area channel URL for the current page. Failing both,
		 * the fixed "requestUrl" argument is used, and it ignores currentPage. For example, areaId
		 * 5 on page 2 gives getChannelUrl("5", 2, 2).
		 */
		private String buildRequestUrl() {
			int areaId = getArguments().getInt("areaId", DEFAULT_AREA_ID);
			String areaIdStr = "" + areaId;
			boolean isSearch = getArguments().getBoolean("isSearch", false);
			String requestUrl = getArguments().getString("requestUrl");
			if (isSearch) {
				String keyWord = getArguments().getString("keyWord");
				requestUrl = ApiUrls.getSearchUrl(keyWord, currentPage);
			} else if (areaId != DEFAULT_AREA_ID) {
				requestUrl = ApiUrls.getChannelUrl(areaIdStr, 2, currentPage);
			}
			return requestUrl;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			RelativeLayout root = (RelativeLayout) inflater.inflate(
					R.layout.fragment_list_np_common, null);
			root.findViewById(R.id.progressContainer).setId(
					ID_PROGRESS_CONTAINER);
			root.findViewById(R.id.listContainer).setId(ID_LIST_CONTAINER);
			View v = root.findViewById(R.id.empty);
			// Tapping the empty view retries the current page when the network is up and otherwise
			// shows the no-network toast.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkUtils2.isNetworkConnected(getActivity()))
						loadPage();
					else
						ToastUtils.showNoNetworkToast(getActivity());
				}
			});
			v.setId(ID_EMPTY_VIEW);
			ListView listView = (ListView) root.findViewById(android.R.id.list);
			// Initialize list footer
			if (!getArguments().getBoolean(ARG_FOOTER_VIEW_REMOVED)) {
				// When the removed flag is set this is skipped, so footerView stays null for a
				// recreated view.
				footerView = inflater.inflate(R.layout.listview_footer_more,
						null);
				listView.addFooterView(footerView);
			}
			listView.setFooterDividersEnabled(true);
			listView.setOnScrollListener(this);
			if (getArguments().getBoolean(EXTRA_TITLE_BAR_SHOW))
				setupTitleBar(root);
			return root;
		}

		private void setupTitleBar(RelativeLayout root) {
			root.findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
			// A non-search list is titled with the "areaName" argument, and search results get a
			// fixed title.
			if (!getArguments().getBoolean("isSearch", false))
				((TextView) root.findViewById(R.id.tvTitle))
						.setText(getArguments().getString("areaName"));
			else
				((TextView) root.findViewById(R.id.tvTitle)).setText("搜索结果");
			((ImageView) root.findViewById(R.id.btnBack))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							getActivity().onBackPressed();
						}
					});
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			Log.i(TAG, "onDestroy");
			// Pairs with the bindService call in onActivityCreated.
			getActivity().unbindService(this);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Log.i("LoaderCustom", "Item clicked: " + id);
			// Clicks beyond the channel list, such as on the footer row, are ignored.
			if (position >= channels.size())
				return;
			RssChannelInfo channel = channels.get(position);
			Intent intent = new Intent(getActivity(),
					RssChannelContentActivity.class);
			intent.putExtra("channelInfo", channel);
			intent.putExtra("from", "contentCenter");
			intent.putExtra("position", position);
			intent.putExtra("cataId", "-2");
			// Request code 0 is the one onActivityResult checks, and it reads back the "position"
			// and "channelInfo" extras under the same names.
			getActivity().startActivityForResult(intent, 0);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.scale_out_left);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Only a result with isAdded true changes anything. A position above -1 marks that
			// index as subscribed, so it must lie within channels. Otherwise the returned
			// channel's uuid is searched and the first match is marked. The == test lets two null
			// uuids match: a returned channel with no uuid marks the first list entry that also
			// lacks one.
			if (requestCode == 0 && data != null) {
				int size = channels.size();
				String uuid = null;
				boolean isAdded = data.getBooleanExtra("isAdded", false);
				int position = data.getIntExtra("position", -1);
				RssChannelInfo channelInfo = (RssChannelInfo) data
						.getParcelableExtra("channelInfo");
				if (isAdded) {
					if (position > -1) {
						channels.get(position).setAddState(2);
					} else if (channelInfo != null) {
						uuid = channelInfo.getUuid();
						for (int index = 0; index < size; index++) {
							channelInfo = channels.get(index);
							if (channelInfo.getUuid() == uuid
									|| (uuid != null && uuid.equals(channelInfo.getUuid()))) {
								channelInfo.setAddState(2);
								break;
							}
						}
					}
					adapter.setDataChanged(true);
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loads the next page when the last row, footer included, is visible and the list has
			// more than one row. The list must also be scrolled, or its row count minus one must
			// equal totalPages. For example, 30 channels plus the footer give totalItemCount 31.
			// With firstVisibleItem 21 and 10 visible rows, 21 + 10 = 31, so page currentPage + 1
			// is requested if isLoading is false.
			if (totalItemCount > 1
					&& (firstVisibleItem > 0 || (totalItemCount - 1 == totalPages))
					&& firstVisibleItem + visibleItemCount == totalItemCount) {
				if (!isLoading) {
					if (NetworkUtils2.isNetworkConnected(getActivity())) {
						isLoading = true;
						++currentPage;
						loadPage();
					} else {
						ToastUtils.showNoNetworkToast(getActivity());
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * Adds the channel to the folder through the cloud service when it is bound. The market
		 * notice and the subscription-state refresh happen either way.
		 */
		@Override
		public void onChannelAdded(RssChannelInfo channel, long folderId) {
			if (cloudService != null) {
				cloudService.addResourceToFolder(channel, folderId);
			}
			SubscribeMarket.getInstance().onChannelChanged(channel);
			AppRunningHelper.refreshSubscriptionState(getActivity());
		}

		@Override
		public void onChannelRemoved(RssChannelInfo channel) {
			if (channel != null) {
				if (cloudService != null)
					cloudService.removeResource(channel);
				// Removing a channel also deletes its cached image, found by the same getImagePath
				// rule that was used when it was downloaded.
				final String imagePath = CachePaths.getImagePath(channel
						.getImgUrl());
				if (!StringUtils3.isNullOrEmpty(imagePath)) {
					File file = new File(imagePath);
					if (file.exists())
						file.delete();
				}
				SubscribeMarket.getInstance().onChannelChanged(channel);
			}
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service) {
			// The local binder is kept for the add and remove calls made from the adapter actions.
			cloudService = (ResourceCloudService.LocalBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	}
}
