/*
 * Fragment listing discussions for the class taken from CourseClazzHolder, narrowed by an optional
 * selectedId and an elite-only checkbox. onResume and every checkbox toggle call the inherited
 * load(). The doInBackground and loadSuccess overrides supply the fetch (loadDiscusses, which
 * calls ApiClient.getDiscusses) and the display step (showDiscusses, which refreshes the adapter).
 * The views found in onCreateView and the clazz and adapter set in onActivityCreated are used by
 * these steps. When the API asks for verification, the callback posts the verify-code screen
 * through a handler. Scrolling down hides the bottom bar and scrolling up shows it.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.BaseHttpLoadFragment;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The framework recreates fragments with the no-argument constructor, so a selectedId given
 * through the other constructor is lost after such a recreation.
 */
@SuppressLint("ValidFragment")
public class DiscussListFragment extends BaseHttpLoadFragment implements View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener{

	private Clazz clazz;
	private ListView listView;
	private DiscussListAdapter adapter;
	private CheckBox elitesCheckBox;
	private RelativeLayout bottomLayout;
	/**
	 * Index of the first visible row at the previous onScroll call, used to tell the scroll
	 * direction.
	 */
	private int lastFirstVisible = 0 ;
	private String selectedId;
	/**
	 * Bound to the looper of the thread that creates the fragment; used to run the verify-code
	 * launch there.
	 */
	private Handler handler = new Handler();

	public DiscussListFragment() {
		
	}
	public DiscussListFragment(String selectedId) {
		this.selectedId = selectedId;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_myclass_discuss, null);
		bottomLayout=(RelativeLayout)view.findViewById(R.id.rl_bottom);
		listView = (ListView) view.findViewById(R.id.lv_discuss);
		// loadingView is a field of the base class.
		loadingView = (LoadingView) view.findViewById(com.gartetor.core.R.id.loading_view);
		elitesCheckBox = (CheckBox) view.findViewById(R.id.cb_show_elite);
		elitesCheckBox.setOnCheckedChangeListener(this);
		view.findViewById(R.id.btn_new_discuss).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		clazz = CourseClazzHolder.clazz;
		adapter = new DiscussListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	@Override
	protected Object doInBackground() {
		return loadDiscusses();
	}

	@Override
	protected void loadSuccess(Object result) {
		showDiscusses((ArrayList<Discuss>) result);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_new_discuss: {
				Intent intent = new Intent(getActivity(), DiscussNewActivity.class);
				// A non-empty selectedId is passed on as a one-element list under "selectedIds".
				if (!TextUtils.isEmpty(selectedId)) {
					ArrayList<String> selectedIds = new ArrayList<String>();
					selectedIds.add(selectedId);
					intent.putExtra("selectedIds", selectedIds);
				}
				CourseClazzHolder.clazz = clazz;
				startActivity(intent);
				break;
			}
		}
	}
	/**
	 * A resId of 0 keeps the layout's own background.
	 */
	public static View createTabView(Context context,String title,int resId) {
		View view = LayoutInflater.from(context).inflate(R.layout.course_center_tab, null);
		if (resId != 0) {
			view.setBackgroundResource(resId);
		}
		TextView textView = (TextView) view.findViewById(com.gartetor.core.R.id.title);
		textView.setText(title);
		return view;
	}


	protected void showDiscusses(ArrayList<Discuss> discusses) {
		adapter.setDiscusses(discusses);
		adapter.notifyDataSetChanged();
	}

	private ApiClient.DiscussListener discussCallback = new ApiClient.DiscussListener() {
		@Override
		public void onNeedVerify(final JSONObject json,final boolean verifyCode) {
			// The launch is posted rather than run directly, and it is skipped if the activity is
			// finishing.
			handler.post(new Runnable() {
				public void run() {
					if (!ActivityUtils.isFinishing(getActivity()))
					VerifyCodeHelper.launchVerifyCode(getActivity(), json, verifyCode);
				}
			});
		}
	};

	protected ArrayList<Discuss> loadDiscusses() {
		// The elite filter is read from the checkbox at fetch time, so a toggle followed by load()
		// fetches the new filter.
		return ApiClient.getDiscusses(getActivity(), clazz.id, selectedId, clazz.course, elitesCheckBox.isChecked(), discussCallback);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		load();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d("tag", "firstVisibleItem="+firstVisibleItem);
		// For example, a first visible row moving from 3 to 5 hides the bar, 5 to 4 shows it, and
		// an unchanged index leaves it as it is.
		if (firstVisibleItem>lastFirstVisible){
	        bottomLayout.setVisibility(View.GONE);
	    }else if (firstVisibleItem<lastFirstVisible){
	        bottomLayout.setVisibility(View.VISIBLE);
	    }
		lastFirstVisible = firstVisibleItem;

	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
