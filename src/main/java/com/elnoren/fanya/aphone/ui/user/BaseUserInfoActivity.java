/*
 * Displays the profile of a user passed in the "user" extra and offers logout. populateViews fills
 * the avatar, a name line and two groups of label/value rows built by createRow, which inflates a
 * row layout and shows its divider lines according to flags. Logout wipes the stored user, keeps
 * only the stored email with a null password, clears HTTP cookies and finishes. UserRefreshTask
 * logs in again with the stored credentials and site, saves the returned user and redraws through
 * populateViews. refreshUser starts that task unless one is already running.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.HttpUtils;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.fanya.aphone.view.AsyncImageView;
import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.User;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

public class BaseUserInfoActivity extends BaseActivity2 implements View.OnClickListener {

	private LinearLayout accountLayout;
	private LinearLayout infoLayout;
	private AsyncImageView avatar;
	private TextView nameView;
	private User user;
	private UserRefreshTask refreshTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_user_info);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		avatar = findViewById(com.gartetor.core.R.id.icon);
		nameView = findViewById(com.elnoren.email.R.id.tv_name);
		accountLayout = findViewById(R.id.user_account);
		infoLayout = findViewById(R.id.user_info);
		user = (User) getIntent().getSerializableExtra("user");
		if (user != null) {
			// The views stay as laid out when no user extra was supplied.
			populateViews();
		}
	}

	private void populateViews() {
		if (avatar != null) {
			avatar.setImageUrl(user.imageurl);
		}

		if (nameView != null) {
			String v = user.name;
			// Appends the title after a full-width comma only when a title exists, so the line
			// reads either the name alone or the name, comma and title.
			if (TextUtils.isEmpty(user.title) == false) {
				v += "，" + user.title;
			}
			nameView.setText(v);
		}

		if (accountLayout != null) {
			// Existing rows are removed first, so repeated calls, such as after a refresh, do not
			// stack duplicates.
			accountLayout.removeAllViews();

			accountLayout.addView(createRow(R.string.account2, user.username, true, true, false));
		}

		if (infoLayout != null) {
			infoLayout.removeAllViews();
			// The school row comes from the stored site, so a site must have been saved
			// beforehand, as LoginActivity does after a successful login.
			infoLayout.addView(createRow(R.string.school, AccountStore.readSite(this).name, true, false, true));
			infoLayout.addView(createRow(R.string.departments, user.department));
			infoLayout.addView(createRow(R.string.clazz, user.clazz, false, true, false));
		}
	}

	private View createRow(int key, String value) {
		// The default row shows only the bottom divider.
		return createRow(key, value, false, false, true);
	}

	private View createRow(int key, String value, boolean showTopLine, boolean showMiddleLine, boolean showBottomLine) {
		View view = LayoutInflater.from(this).inflate(R.layout.user_info, null);
		((TextView) view.findViewById(R.id.user_key)).setText(key);
		((TextView) view.findViewById(R.id.user_value)).setText(value);

		if (showTopLine == true) {
			view.findViewById(com.gartetor.core.R.id.line1).setVisibility(View.VISIBLE);
		}
		if (showMiddleLine == true) {
			view.findViewById(R.id.line2).setVisibility(View.VISIBLE);
		}
		if (showBottomLine == true) {
			view.findViewById(com.gartetor.core.R.id.line3).setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.logout) {
			AccountStore.saveUserFile(this, null);
			// Credentials are saved again with the same email and a null password, so the login
			// screen can still prefill the email.
			User user = AccountStore.readCredentials(this);
			if (user != null) {
				AccountStore.saveCredentials(this, user.email, null);
			}
			HttpUtils.clearCookies();
			finish();
		} else if (v.getId() == R.id.edit) {

		} else if (v.getId() == R.id.back) {
			onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void refreshUser() {
		// Skips a second start while a task runs. handleUser clears refreshTask, so each finished
		// refresh leads to a fresh task.
		if (refreshTask != null && refreshTask.isRunning() == true) {
			return;
		}

		if (refreshTask == null) {
			refreshTask = new UserRefreshTask();
		}
		refreshTask.execute(new Void[0]);
	}

	/**
	 * 功能：用户信息刷新任务
	 */
	private class UserRefreshTask extends AsyncLoader {

		@Override
		protected Object doInBackground(Object[] args) {
			return fetchUser((Void[]) args);
		}

		@Override
		protected void onPostExecute(Object data) {
			handleUser((User) data);
		}

		protected User fetchUser(Void... args) {
			try {
				// A missing credential or site throws inside the try and ends as a null result.
				User user = AccountStore.readCredentials(BaseUserInfoActivity.this);
				return ApiClient.login(BaseUserInfoActivity.this, user.email, user.password,
						AccountStore.readSite(BaseUserInfoActivity.this).id, "");
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
				return null;
			}
		}

		@Override
		protected boolean onPreExecute() {
			if (isFinishing() == true) {
				LogUtils.d("isFinishing()");
				return false;
			}

			if (isRunning() == true) {
				LogUtils.d("isRunning");
				return false;
			}

			if (NetworkUtils.isNetworkAvailable(BaseUserInfoActivity.this) == false) {
				LogUtils.d("无网络");
				handleUser(null);
				return false;
			}

			return true;
		}

		protected void handleUser(User user) {
			refreshTask = null;
			if (user != null) {
				LogUtils.d("成功：");
				// The refreshed user is stored before the finishing check, so it is saved even
				// when the screen is closing.
				AccountStore.saveUserFile(BaseUserInfoActivity.this, user);
				if (isFinishing() == true) {
					return;
				}
				populateViews();
			} else {
				LogUtils.d("失败");
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Keeps the previous screen still while this one slides out at the bottom.
		overridePendingTransition(com.gartetor.core.R.anim.hold, com.elnoren.core.R.anim.slide_out_bottom);
	}
}
