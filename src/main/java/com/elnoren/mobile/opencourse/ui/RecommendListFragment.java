/*
 * Loads the list of recommended open courses and shows them as swipeable pages with one indicator
 * dot each. onActivityCreated shows a loading state and starts CourseLoadTask with this fragment
 * as callback: onPreExecute clears the pages and dots, onUpdateProgress adds one course per call,
 * and onPostExecute either selects the first page and removes the loading state or offers a retry.
 * Pausing detaches the task, and resuming restarts any load that the pause cut off.
 */
package com.elnoren.mobile.opencourse.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadStateFragment;
import com.elnoren.mobile.fragment.LoadStateView;
import com.elnoren.mobile.fragment.base.TabPagerFragment;
import com.elnoren.mobile.opencourse.CourseLoadTask;
import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.Logger2;
import com.gartetor.task.TaskCallback;

public class RecommendListFragment extends TabPagerFragment implements LoadStateFragment.OnRetryListener, TaskCallback {

	private static final String TAG = "g";

	private LoadStateView loadStateView;
	private RecommendPagerAdapter pagerAdapter4;
	@SuppressWarnings("rawtypes")
	private CourseLoadTask courseTask;
	private FragmentActivity activity;
	/** Set when a pause detached a load still running, which then reports to no one. */
	private boolean loadCutOff;

	public static Fragment newInstance() {
		Log.v(TAG, "newInstance");
		return new RecommendListFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager fm = getChildFragmentManager();
		// The load-state fragment is committed into the child fragment manager with this fragment
		// as its retry listener, so its retry ends in onRetry.
		loadStateView = (LoadStateView) LoadStateFragment.newInstanceAndCommit(this, fm, R.id.loadStateContainer);
		loadStateView.setMessage(getString(R.string.loading_opencourse));
		// Kept for the dot runnables, which inflate from the activity's layout inflater.
		activity = getActivity();

		loadCourses();
		Log.v(TAG, "onActivityCreated");
		if (getActivity() == null) {
			Logger2.info(TAG, "onActivityCreated is null");
		} else {
			Logger2.info(TAG, "onActivityCreated is not null");
		}
	}

	@SuppressWarnings("unchecked")
	private void loadCourses() {
		courseTask = new CourseLoadTask();
		courseTask.setCallback(this);
		String url = String.format(AppUrls.RECOMMEND_LIST_URL, 1, 20);
		Logger2.debug(TAG, url + "");
		courseTask.execute(new String[] { url });
	}

	public RecommendListFragment() {
		Log.v(TAG, "OpenCourseRecommendFragment");
	}

	@Override
	public TabPagerAdapter<OpenCourseRecommendInfo> createPagerAdapter(Fragment fragment) {
		// Pages are built with the given fragment's child manager, and the adapter is kept so the
		// task callbacks can add and clear items.
		pagerAdapter4 = new RecommendPagerAdapter(fragment.getChildFragmentManager());
		return pagerAdapter4;
	}

	@Override
	public void onPreExecute() {
		// Clears both dots and pages so a retry starts from empty instead of adding to the last
		// attempt.
		tabGroup.removeAllViews();
		pagerAdapter4.clearItems();
	}

	@Override
	public void onPostExecute(Object result) {
		// Success means at least one course arrived; the task's result object is not looked at.
		boolean success = pagerAdapter4.getCount() > 0;
		if (success) {
			selectTab(0);
			tabGroup.invalidate();
		}

		if (success) {
			loadStateView.removeFrom(getChildFragmentManager());
		} else {
			loadStateView.showRetry(getString(R.string.retry_load), 0);
		}
	}

	@Override
	public void onUpdateProgress(Object value) {
		OpenCourseRecommendInfo recommendInfo = (OpenCourseRecommendInfo) value;
		pagerAdapter4.addItem(recommendInfo);
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseTask();
		// releaseTask drops only a task that is not running, so a non-null courseTask here means a
		// load was still in progress when its callback was removed.
		loadCutOff = courseTask != null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The load the pause cut off is made again, or the loading message would stay for good.
		if (loadCutOff) {
			loadCutOff = false;
			onRetry();
		}
	}

	@SuppressWarnings("unchecked")
	private void releaseTask() {
		// A finished task is cancelled and dropped; a running one keeps its reference with the
		// callback removed.
		if (courseTask != null) {
			// detach first so a still-running task no longer calls back into this fragment
			courseTask.setCallback(null);
			if (!courseTask.isRunning()) {
				courseTask.cancel(true);
				courseTask = null;
			}
		}
	}

	@Override
	public void onRetry() {
		// Used both by the retry button and by onResume: it resets the load-state view, detaches
		// any earlier task, then starts a fresh load.
		loadStateView.showFailure(null, 0);
		releaseTask();
		loadCourses();
	}

	class RecommendPagerAdapter extends TabPagerAdapter<OpenCourseRecommendInfo> {

		public RecommendPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A new detail page is built each time the pager asks for one, from the course at that
			// position.
			RecommendDetailFragment f = (RecommendDetailFragment) RecommendDetailFragment.newInstance(items.get(position));
			return f;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public void addItem(OpenCourseRecommendInfo item) {
			super.addItem(item);
			// one page indicator dot per item
			tabGroup.post(new Runnable() {
				@Override
				public void run() {
					LayoutInflater inflater = activity.getLayoutInflater();
					View view = inflater.inflate(R.layout.opencourse_recommend_bottom_radiobtn, tabGroup, false);
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DisplayUtils.dpToPx(getActivity(), 7.0F),
							DisplayUtils.dpToPx(getActivity(), 7.0F));
					params.rightMargin = DisplayUtils.dpToPx(getActivity(), 4.0F);
					params.leftMargin = DisplayUtils.dpToPx(getActivity(), 5.0F);
					tabGroup.addView(view, params);
				}
			});
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_opencourse_recommend;
	}

	@Override
	public int getUnselectedColorRes() {
		return 0;
	}

	@Override
	public int getSelectedColorRes() {
		return 0;
	}

}
