/*
 * Shows a QrCodeFragment in a plain container, adding it only on first creation.
 */
package com.elnoren.mobile.login.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.SwipeBackBaseActivity;

public class PersonQRCodeActivity extends SwipeBackBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		// On recreation the fragment manager restores the fragment itself, so adding another would
		// stack two copies.
		if (savedInstanceState != null) {
			return;
		}
		QrCodeFragment qrCode = new QrCodeFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fl_container, qrCode).commitAllowingStateLoss();
	}
}
