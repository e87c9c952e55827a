/*
 * Shows a LoginInfoFragment for the user given by the start helpers. Those helpers pass a "uid"
 * extra and optionally a "puid" extra, and the whole extras bundle becomes the fragment's
 * arguments. On back the activity always finishes with RESULT_OK, attaching whatever result Intent
 * the fragment supplies.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

public class LoginInfoActivity extends BaseActivity2 {

	private LoginInfoFragment loginFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		FragmentManager fm = getSupportFragmentManager();
		Bundle b = getIntent().getExtras();
		// After recreation the fragment manager has already restored the fragment, so it is looked
		// up rather than added a second time.
		if (savedInstanceState != null) {
			loginFragment = (LoginInfoFragment) fm.findFragmentById(R.id.container);
			return;
		}

		loginFragment = new LoginInfoFragment();
		loginFragment.setArguments(b);
		fm.beginTransaction().add(R.id.container, loginFragment).commit();
	}

	public static void start(Context context, String uid) {
		Intent intent = new Intent(context, LoginInfoActivity.class);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}

	public static void start(Context context, String uid, String puid) {
		Intent intent = new Intent(context, LoginInfoActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("puid", puid);
		context.startActivity(intent);
	}

	/**
	 * The requestCode variants start the screen for a result, which onBackPressed always sets
	 * before finishing.
	 */
	public static void start(Activity activity, String uid, String puid,
			int requestCode) {
		Intent intent = new Intent(activity, LoginInfoActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("puid", puid);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void start(Activity activity, String uid,
			int requestCode) {
		Intent intent = new Intent(activity, LoginInfoActivity.class);
		intent.putExtra("uid", uid);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onBackPressed() {
		Intent data = loginFragment.getResultData();
		if (data == null) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_OK,data);
		}
		finish();
	}

}
