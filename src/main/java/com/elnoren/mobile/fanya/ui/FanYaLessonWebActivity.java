/*
 * Opens a web app viewer whose content fragment is a LessonWebFragment built from the viewer
 * parameters.
 */
package com.elnoren.mobile.fanya.ui;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

public class FanYaLessonWebActivity extends WebAppViewerActivity {


	@Override
	protected WebAppViewerFragment createFragment() {
		return LessonWebFragment.newInstance(viewerParams);
	}
}
