/*
 * Hosts NoteBookEditFragment in a container and hands it the intent extras as its arguments.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

public class NoteBookEditActivity extends BaseActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		// On re-creation the fragment manager restores the existing fragment, so returning here
		// avoids adding a second one.
		if (savedInstanceState != null) {
			return;
		}
		Bundle extras = getIntent().getExtras();
		NoteBookEditFragment fragment = new NoteBookEditFragment();
		fragment.setArguments(extras);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fl_container, fragment).commitAllowingStateLoss();
	}

}
