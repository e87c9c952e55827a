/*
 * Opens a web app viewer whose fragment is a CourseStatsFragment built from the viewer parameters.
 * When an intent is present, the fragment's arguments are replaced by the intent extras, with the
 * "course" parcelable put back in.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

public class FanYaStatisticsWebAppActivity extends WebAppViewerActivity {

	@Override
	protected WebAppViewerFragment createFragment() {
		CourseStatsFragment fragment = CourseStatsFragment.newInstance2(viewerParams);
		if (getIntent() != null) {
			Course course = getIntent().getParcelableExtra("course");
			Bundle bundle = getIntent().getExtras();
			bundle.putParcelable("course", course);
			fragment.setArguments(bundle);
			return fragment;
		}
		return fragment;
	}
	
}
