/*
 * Web app viewer that shows a TitledWebViewFragment. Pressing back finishes the screen with
 * RESULT_OK and an empty result Intent.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

public class FanYaWebAppActivity extends WebAppViewerActivity {

	@Override
	protected WebAppViewerFragment createFragment() {
		return TitledWebViewFragment.newInstance(viewerParams);
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

}
