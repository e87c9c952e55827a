/*
 * Shows the user's play history in a list backed by PlayRecordAdapter and opens the player for a
 * tapped record. Each resume reloads the records through PlayRecordLoadTask, collecting them in a
 * local list and swapping them into the adapter when the task ends. A long press enters edit mode;
 * in edit mode taps toggle selection instead of playing. Callers drive mode changes and deletions
 * through the public methods, which pass straight to the adapter.
 */
package com.elnoren.mobile.opencourse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.opencourse.PlayRecordLoadTask;
import com.elnoren.mobile.opencourse.ui.PlayRecordAdapter.OnSelectionChangedListener;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.util.ToastUtils;
import com.gartetor.task.TaskCallback2;

public class PlayRecordFragment extends Fragment implements OnItemClickListener, OnItemLongClickListener {

	private ListView listView;
	private PlayRecordAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_nomal_list_opencourse, null);
		listView = (ListView) rootView.findViewById(R.id.lvRecord);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter takes the activity as its context, which lets its confirmation dialog use
		// the activity window; the public methods below use the adapter, so they work only after
		// this has run.
		adapter = new PlayRecordAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the list is rebuilt each time the fragment comes back to the
		// foreground.
		loadRecords();
		super.onResume();
	}

	private void loadRecords() {
		PlayRecordLoadTask task = new PlayRecordLoadTask(getActivity().getApplicationContext());
		task.setCount(1);
		final List<VideoPlayRecordInfo> loaded = new ArrayList<VideoPlayRecordInfo>();
		task.setCallback(new TaskCallback2() {
			@Override
			public void onPreExecute() {
				// Collected apart from the adapter so the listed records stay as they are while loading.
				loaded.clear();
			}

			@Override
			public void onUpdateProgress(Object value) {
				// Each loaded record arrives on its own as a progress value.
				loaded.add((VideoPlayRecordInfo) value);
			}

			@Override
			public void onPostExecute(Object result) {
				// Cleared first so records from the previous resume are not listed twice.
				adapter.getRecords().clear();
				for (VideoPlayRecordInfo record : loaded) {
					adapter.addRecord(record);
				}
				adapter.notifyDataSetChanged();
				// The activity check skips the toast once the fragment has been detached while the
				// load ran.
				if (adapter.getCount() == 0 && getActivity() != null) {
					ToastUtils.showToast(getActivity(), R.string.no_play_record);
				}
			}
		});
		task.execute(new String[0]);
	}

	public void setEditMode(boolean value) {
		adapter.setEditMode(value);
	}

	public boolean isEditMode() {
		return adapter.isEditMode();
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		adapter.setOnSelectionChangedListener(listener);
	}

	public void deleteSelected() {
		adapter.confirmDelete(false);
	}

	public void deleteAll() {
		adapter.confirmDelete(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter.isEditMode()) {
			adapter.toggleSelection(position);
			return;
		}

		// The player gets the series id both inside SeriesInfo and in videoListUrl, which is built
		// from the VIDEO_LIST_URL template.
		VideoPlayRecordInfo record = adapter.getRecords().get(position);

		VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
		seriesInfo.setSerid(record.getSeriesId());
		seriesInfo.setTitle(record.getName()); // the series (video_name); getVideoName is the episode left at

		Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SeriesInfo", seriesInfo);
		bundle.putInt("videoType", 1);
		bundle.putBoolean("canTraceAfter", true);
		bundle.putString("from", "opencource");
		bundle.putInt("moduleId", 1);
		bundle.putString("videoListUrl", String.format(AppUrls.VIDEO_LIST_URL, record.getSeriesId()));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Enters edit mode and selects the pressed row in one step; returning true consumes the
		// press, so no item click follows to toggle the selection back off.
		adapter.setEditMode(true);
		adapter.toggleSelection(position);
		return true;
	}

}
