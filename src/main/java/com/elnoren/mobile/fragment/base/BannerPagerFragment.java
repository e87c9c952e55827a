/*
 * Base for a top banner carousel: a ViewPager of page fragments that a subclass builds from items
 * of type T. The subclass's loadData runs a task that reports back through TaskCallback.
 * onPreExecute clears pages and dots, and onUpdateProgress adds each item as a page and dot,
 * caching its image if the file is missing. onPostExecute then either removes the load-state child
 * and starts auto-scrolling, or shows retry. A background thread and the handler share the
 * volatile autoScrolling flag; clearing it in onDestroyView ends both the thread loop and page
 * advances.
 */
package com.elnoren.mobile.fragment.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadStateFragment;
import com.elnoren.mobile.fragment.LoadStateView;
import com.elnoren.mobile.util.DataLoadedListener;
import com.elnoren.mobile.widget.MyPagerIndicators;
import com.elnoren.video.document.PageInfo2;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.Logger2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 顶部轮播条Fragment基类
 */
public abstract class BannerPagerFragment<T> extends Fragment 
		implements ViewPager.OnPageChangeListener, View.OnTouchListener, LoadStateFragment.OnRetryListener, TaskCallback {
	public static final String TAG;
	
	static {
		TAG = "a";
	}
	
	public interface TouchInterceptListener {
		public void setInterceptEnabled(boolean enabled);
	}
	
	private TextView titleView;
	private ViewPager viewPager;
	private MyPagerIndicators indicators;
	private TouchInterceptListener touchListener;
	private DataLoadedListener callback;
	private LoadStateView loadStateView;
	private PageAdapter adapter; 
	private boolean hasMoved;
	/**
	 * Count of items added in the current load, used as the index of the next indicator dot.
	 */
	private int loadedCount = 0;
	protected volatile boolean autoScrolling = true;
	private ImageLoader2 imageLoader = ImageLoader2.getInstance(); 
	/**
	 * Advances the pager on message 1, wrapping past the last page. Example: with 3 pages and
	 * current item 2, index 3 equals the count, so it goes back to 0. The handler uses the looper
	 * of the thread that creates the fragment.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (!autoScrolling) {
				return;
			}
			if (msg.what == 1) {
				int index = viewPager.getCurrentItem() + 1;
				if (index == adapter.getCount()) {
					index = 0;
				}
				viewPager.setCurrentItem(index, true);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset because onDestroyView clears it; a re-created view must scroll again.
		autoScrolling = true;
		View view = inflater.inflate(getLayoutId(), container, false);
		viewPager = (ViewPager) view.findViewById(R.id.vpImages);
		titleView = (TextView) view.findViewById(R.id.tvPictureNewsTitle);
		indicators = (MyPagerIndicators) view.findViewById(R.id.pagerIndicators);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
		// Created after setupViews and before loadData, so the task callbacks can report to it.
		// This fragment is its retry listener.
		loadStateView = (LoadStateView) LoadStateFragment.newInstanceAndCommit(this, getChildFragmentManager(), R.id.loadStateContainer);
		loadData();
	}
	
	private void setupViews() {
		// Uses the child fragment manager for the page fragments.
		adapter = new PageAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		indicators.setPagerIndicatorsListener(new MyPagerIndicators.PagerIndicatorsListener() {
			
			@Override
			public int getIndicatorSize() {
				return 4;
			}

			@Override
			public void onStateChanged(int state) {
				
			}

			@Override
			public void onCountChanged(int count) {

			}
		});
		viewPager.setOnTouchListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onPreExecute() {
		// Page items and their dots are cleared at the start of each load so retried loads do not
		// duplicate banners.
		adapter.clearItems();
		// loadedCount restarts with the dots, so indicator indices match page positions.
		indicators.removeAllViews();
		loadedCount = 0;
	}
	
	@Override
	public void onPostExecute(Object result) {
		PageInfo2 pageInfo = (PageInfo2) result;
		// A load counts as successful only when a PageInfo2 arrives with at least one total page.
		// A zero item count within that is treated as empty and offered for retry.
		boolean loadSuccess = pageInfo != null && pageInfo.getTotalPage() >= 1;
		if (loadSuccess) {
			Logger2.log(TAG, "onPostExecute success");
			if (pageInfo.getCount() == 0) {
				ToastUtils.show(getActivity(), R.string.message_no_data);
				loadStateView.showRetry("获取数据为空，点击重试", 0);
			} else {
				loadStateView.removeFrom(getChildFragmentManager());
				if (callback != null) {
					callback.onDataLoaded();
				}
				// The pager raises no page-selected event for the initial page, so its title and
				// dot are set here.
				if (adapter.getCount() > 0) {
					T t = adapter.getItemAt(0);
					titleView.setText(getTitle(t));
					indicators.setSelectedIndicator(0);
				}
				loadStateView.removeFrom(getChildFragmentManager());
				startAutoScroll();
			}
		} else {
			loadStateView.showRetry(null, 0);
		}
	}

	/**
	 * Each call starts a new thread that sleeps 6 seconds between advance messages and checks
	 * autoScrolling both before and after sleeping. An interrupt only cuts one sleep short.
	 */
	private void startAutoScroll() {
		new Thread() {

			@Override
			public void run() {
				while (autoScrolling) {
					try {
						sleep(6000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (autoScrolling) {
						handler.sendEmptyMessage(1);
					}
				}
			}
			
		}.start();
	}

	@Override
	public void onDestroyView() {
		// Stops the auto-scroll loop and drops activity callbacks that were set in onAttach.
		autoScrolling = false;
		touchListener = null;
		callback = null;
		super.onDestroyView();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onUpdateProgress(final Object item) {
		// Adapter and indicator changes are posted to the UI thread through runOnUiThread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.addItem((T) item);
				indicators.addIndicator(loadedCount);
				loadedCount++;
				// 图片未缓存时加载图片
				final String imageUrl = getImageUrl((T) item);
				final String cachePath = CachePaths.getImagePath(imageUrl);
				// The download runs only when the cache path is non-empty and no file exists there
				// yet. The bitmap is saved to that path and the adapter notified.
				if (!StringUtils3.isEmpty(cachePath) 
						&& !new File(cachePath).exists()) {
					imageLoader.loadImage(imageUrl, new ImageLoadListener() {

						@Override
						public void onComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								ActivityUtils.saveBitmap(loadedImage, cachePath);
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onPageSelected(int position) {
		T item = adapter.getItemAt(position);
		titleView.setText(getTitle(item));
		indicators.setSelectedIndicator(position);
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity may implement either interface; both stay null otherwise and every use
		// checks for null.
		if (activity instanceof TouchInterceptListener) {
			touchListener = (TouchInterceptListener) activity;
		}
		if (activity instanceof DataLoadedListener) {
			callback = (DataLoadedListener) activity;
		}
	}
	
	/**
	 * Coordinates of the last ACTION_DOWN, used to measure movement.
	 */
	private float downX = 0;
	private float downY = 0;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Logger2.log(TAG, "ACTION_DOWN x:" + x + ", y:" + y);
				if (touchListener != null) {
					touchListener.setInterceptEnabled(true);
				}
				downX = x;
				downY = y;
				hasMoved = false;
				break;
				
			case MotionEvent.ACTION_MOVE:
				float deltaX = Math.abs(x - downX);
                float deltaY = Math.abs(y - downY);
                Logger2.log(TAG, "ACTION_MOVE movedX:" + deltaX + ", movedY:" + deltaY);
                if (deltaX > 50 || deltaY > 50) {
                	hasMoved = true;
                }
				break;
				
			case MotionEvent.ACTION_CANCEL:
				if (touchListener != null) {
					touchListener.setInterceptEnabled(false);
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if (touchListener != null) {
					touchListener.setInterceptEnabled(false);
				}
				Logger2.log(TAG, "ACTION_MOVE x:" + x + ", y:" + y);
                if (hasMoved) {
                }
				break;
				
			default:
				break;
		}
		return false;
	}
	
	
	@Override
	public void onRetry() {
		// With (null, 0) showFailure shows the spinner and disables taps while the reload runs.
		loadStateView.showFailure(null, 0);
		loadData();
	}
	
	/**
	 * Holds the banner items in arrival order. Each page fragment comes from the subclass's
	 * createPageFragment for the item at that position.
	 */
	private class PageAdapter extends FragmentStatePagerAdapter {
		
		private List<T> items = new ArrayList<T>();
		
		public PageAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			return createPageFragment(items.get(position), position);
		}
		
		public void addItem(T item) {
			items.add(item);
			notifyDataSetChanged();
		}
		
		public void clearItems() {
			items.clear();
			notifyDataSetChanged();
		}
		
		public T getItemAt(int position) {
			return items.get(position);
		}
		
	}
	
	protected abstract int getLayoutId();
	
	protected abstract void loadData();
	
	public abstract Fragment createPageFragment(T item, int position);
	
	protected abstract String getTitle(T item);
	
	protected abstract String getImageUrl(T item);
	
}
