/*
 * Returns to MainTabActivity for the CLIENT_EXIT_ALL call and closes the activities stacked above
 * it.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

@ApiInfo(name = "CLIENT_EXIT_ALL")
public class ExitAllAction extends BaseJsProtocalExecutor {

	public ExitAllAction(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	@Override
	public void handleCall(String jsonData) {
		Intent intent = new Intent(activity, MainTabActivity.class);
		// CLEAR_TOP finishes the activities above an existing MainTabActivity. SINGLE_TOP then
		// hands the intent to that instance instead of creating a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

}
