/*
 * Shows the audio catalog categories as a single-choice list and reports the chosen category id to
 * the host activity through CataSelectListener. onCreate builds the adapter over cataList and
 * starts a background fetch of the type-4 catalog URL. The task streams entries in one at a time,
 * and when it finishes the first entry is selected and reported automatically. Later taps report
 * and highlight the tapped row instead.
 */
package com.elnoren.mobile.contentcenter.audio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.CataListAdapter;
import com.elnoren.mobile.contentcenter.video.VideoCataTask;
import com.elnoren.mobile.rss.RssCataInfo;
import com.gartetor.task.TaskCallback2;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表
 */
public class AudioCataFragment extends ListFragment {
	private CataListAdapter cataAdapter;
	private List<RssCataInfo> cataList;
	private CataSelectListener callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement CataSelectListener, because any other activity makes this cast
		// throw ClassCastException at attach time.
		callback = (CataSelectListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cataList = new ArrayList<RssCataInfo>();
		cataAdapter = new CataListAdapter(getActivity(), cataList,
				R.layout.audio_cata_list_item);
		cataAdapter.setCataType(4);
		setListAdapter(cataAdapter);

		loadCatas();
	}

	@Override
	public void onStart() {
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		super.onStart();
	}

	private void loadCatas() {
		VideoCataTask task = new VideoCataTask(getActivity());
		task.setListener(new TaskCallback2() {

			@Override
			public void onPreExecute() {
				cataAdapter.clearCatas();
			}

			@Override
			public void onPostExecute(Object result) {
				cataAdapter.notifyDataSetChanged();
				// An empty result reports no category and selects no row.
				if (cataList.size() > 0) {
					callback.onCataChanged(cataList.get(0).getCataId());
					cataAdapter.setSelectedIndex(0);
				}
			}

			@Override
			public void onUpdateProgress(Object result) {
				// Each progress update carries one RssCataInfo, which is added as it arrives
				// rather than after the whole fetch.
				cataAdapter.addCata((RssCataInfo) result);
			}
		});
		task.execute(new String[] { ApiUrls.getCataListUrl(4) });
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		callback.onCataChanged(cataList.get(position).getCataId());
		cataAdapter.setSelectedIndex(position);
	}

	public interface CataSelectListener {
		public void onCataChanged(String cataId);
	}
}
