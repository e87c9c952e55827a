/*
 * Hosts NoteBookSelectorFragment, passing it the "args" bundle extra if one is present and
 * otherwise all of the intent extras.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

public class NoteBookSelectorActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_fragment);
		Intent intent = getIntent();
		Bundle args = intent.getBundleExtra("args");
		NoteBookSelectorFragment fragment = NoteBookSelectorFragment
				.newInstance(args == null ? intent.getExtras() : args);
		// Uses replace, so any fragment already in the container is swapped out rather than
		// stacked.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.flContainer, fragment).commit();
	}

	
}
