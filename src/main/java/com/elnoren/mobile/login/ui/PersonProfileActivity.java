/*
 * Hosts a PersonProfileFragment built from the intent's extras, forwards activity results to it,
 * and always reports RESULT_OK when the user backs out.
 */
package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

public class PersonProfileActivity extends SwipeBackActivity {

	private PersonProfileFragment profileFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		FragmentManager fm = getSupportFragmentManager();
		Bundle b = getIntent().getExtras();
		// On recreation the restored fragment is looked up so forwarded results still reach it,
		// instead of adding a duplicate.
		if (savedInstanceState != null) {
			profileFragment = (PersonProfileFragment) fm.findFragmentById(R.id.container);
			return;
		}

		profileFragment = new PersonProfileFragment();
		profileFragment.setArguments(b);
		fm.beginTransaction().add(R.id.container, profileFragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The avatar picker starts the camera, album and cropper from this activity.
		profileFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
