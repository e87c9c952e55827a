/*
 * Shows one recommended open course: a cover image, title, college, lecturer, period and summary,
 * with a play button. newInstance stores the recommendation in the arguments, and
 * onActivityCreated reads it back, fills the text views and adds a child image fragment, so the
 * arguments must be set before the fragment is shown. Both the play button and a tap on the image
 * open SsvideoPlayerActivity for the course, and the image path passes more of the course details.
 */
package com.elnoren.mobile.opencourse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.base.ImageUrlFragment;
import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;

public class RecommendDetailFragment extends Fragment implements OnClickListener {

	private static final String TAG = "f";

	public static final String RECOMMEND_INFO_KEY = "recommendInfo";

	private TextView titleText, collegeText, lecturerText, periodText, summaryText;
	private Button playButton;

	private OpenCourseRecommendInfo recommendInfo;

	/**
	 * The recommendation travels as a parcelable argument, so it is restored with the fragment
	 * when the system recreates it.
	 */
	public static Fragment newInstance(OpenCourseRecommendInfo recommendInfo) {
		RecommendDetailFragment recommendDetailFragment = new RecommendDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable(RECOMMEND_INFO_KEY, recommendInfo);
		recommendDetailFragment.setArguments(args);
		return recommendDetailFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.opencourse_recommend_detail, container, false);
		titleText = (TextView) rootView.findViewById(R.id.tvRecommendTitle);
		collegeText = (TextView) rootView.findViewById(R.id.tvCollegeContent);
		lecturerText = (TextView) rootView.findViewById(R.id.tvLecturerContent);
		periodText = (TextView) rootView.findViewById(R.id.tvPeriodContent);
		summaryText = (TextView) rootView.findViewById(R.id.tvSummaryContent);
		playButton = (Button) rootView.findViewById(R.id.btnPlay);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// Requires the arguments set by newInstance; the recommendation is used without a null
		// check.
		recommendInfo = bundle.getParcelable(RECOMMEND_INFO_KEY);
		showPicture(recommendInfo.getVideobigcover());
		titleText.setText(recommendInfo.getVideoname());
		collegeText.setText("学校：" + recommendInfo.getCollege());
		lecturerText.setText("讲师：" + recommendInfo.getLecturer());
		periodText.setText("讲时：" + recommendInfo.getPeriod());
		summaryText.setText("简介：" + recommendInfo.getSummary());
		playButton.setOnClickListener(this);
	}

	private void showPicture(String url) {
		// An empty URL leaves the picture area without a child fragment.
		if (!StringUtil.isEmpty(url)) {
			FragmentManager fm = this.getChildFragmentManager();
			// The child is tagged with its URL, so if a fragment for it is already attached, for
			// example one restored along with this fragment, no second copy is added.
			if (fm.findFragmentByTag(url) != null) {
				return;
			}
			ImageUrlFragment fragment = ImageUrlFragment.newInstance(new RecommendImageFragment(), url);
			// The image fragment gets the recommendation in its own arguments so its click handler
			// can build the player request without reaching back to this fragment.
			fragment.getArguments().putParcelable(RECOMMEND_INFO_KEY, recommendInfo);
			fm.beginTransaction().add(R.id.flPicture, fragment, url).commit();
			Log.d(TAG, "showPicture");
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		playVideo();
	}

	private void playVideo() {
		VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
		// The numeric video id becomes the series id as a string, and the same id fills the
		// videoListUrl template.
		seriesInfo.setSerid(recommendInfo.getVideoid() + "");
		seriesInfo.setTitle(recommendInfo.getVideoname());

		Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SeriesInfo", seriesInfo);
		bundle.putInt("videoType", 1);
		bundle.putBoolean("canTraceAfter", true);
		bundle.putInt("moduleId", 1);
		bundle.putString("from", "opencource");
		bundle.putString("videoListUrl", String.format(AppUrls.VIDEO_LIST_URL, recommendInfo.getVideoid()));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Cover image page that opens the player on a tap; it reads the recommendation that
	 * showPicture put in its arguments.
	 */
	public static class RecommendImageFragment extends ImageUrlFragment {

		@Override
		protected int getLayoutId() {
			return R.layout.fragment_image;
		}

		@Override
		public void onClick(View view) {
			// Unlike playVideo, this path also passes the summary, instructors, lecturer and
			// position to the player.
			VideoSeriesInfo seriesInfo = new VideoSeriesInfo();

			Bundle bundle = getArguments();
			OpenCourseRecommendInfo info = bundle.getParcelable(RECOMMEND_INFO_KEY);

			int videoId = info.getVideoid();

			seriesInfo.setSerid(videoId + "");
			seriesInfo.setTitle(info.getVideoname());
			seriesInfo.setAbstracts(info.getSummary());
			seriesInfo.setSpeakerIntroduction(info.getInstructors());
			seriesInfo.setKeySpeaker(info.getLecturer());
			seriesInfo.setSpeakerPosition(info.getPosition());

			Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("SeriesInfo", seriesInfo);
			bundle.putInt("videoType", 1);
			bundle.putBoolean("canTraceAfter", true);
			bundle.putInt("moduleId", 1);
			bundle.putString("from", "opencource");
			bundle.putString("videoListUrl", String.format(AppUrls.VIDEO_LIST_URL, videoId));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

}
