/*
 * Collects a username and password for a chosen school and signs in on a background task. When
 * ServerConfig.site is set, the school is fixed and the picker is hidden. Otherwise the cached
 * site and credentials are loaded, and tapping the school area starts AreaActivity, whose chain of
 * pickers returns a Site under SchoolActivity.SCHOOL_KEY. onClick checks the school, then the
 * username, then the password, and starts LoginTask. Its result handler stores the user, the typed
 * credentials and the school before returning RESULT_OK, while the loginTask field blocks a second
 * submit until a result arrives.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

public class LoginActivity extends BaseActivity2 implements View.OnClickListener {

	private EditText usernameInput;
	private EditText passwordInput;
	private Button loginButton;
	private View schoolBg;
	private View loginSelect;
	private TextView schoolNameView;
	private TextView cancelView;
	private LoginTask loginTask;
	private ProgressDialog progressDialog;
	private Site school;
	private String username;
	private String password;
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		bindViews();
		loginButton.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 由ServerConfig的site进行控制布局
		// 1、不为空则把登录地区去掉
		// 2、为空则读取本地缓存的登录地区并且设置点击事件
		if (ServerConfig.site == null) {
			// Only in this branch does schoolBg get a listener and the stored user get read, so
			// with a fixed site the username field starts empty.
			schoolBg.setOnClickListener(this);
			school = AccountStore.readSite(this);
			currentUser = AccountStore.readCredentials(this);
			// school must be non-null here, since its name is read.
			showSchoolName();
		} else {
			school = ServerConfig.site;
			schoolNameView.setText(school.name);
			// Removing the background and hiding the selector marks the fixed school as not
			// selectable.
			schoolBg.setBackgroundResource(0);
			loginSelect.setVisibility(View.GONE);
		}

		fillUsername();

	}

	private void bindViews() {
		usernameInput = (EditText) findViewById(R.id.username);
		passwordInput = (EditText) findViewById(R.id.password);
		schoolNameView = (TextView) findViewById(R.id.school_name);
		schoolBg = findViewById(R.id.school_bg);
		loginSelect = findViewById(R.id.login_select);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		loginButton = (Button) findViewById(R.id.login);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// The picker chain always returns its choice in the data intent under SCHOOL_KEY.
			school = (Site) data.getSerializableExtra(SchoolActivity.SCHOOL_KEY);
			showSchoolName();
		}
	}

	private void showSchoolName() {
		schoolNameView.setText(school.name);
	}

	private void fillUsername() {
		if (currentUser != null) {
			usernameInput.setText(currentUser.email);
		} else {
			usernameInput.setText(null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			// A pending task means a login is in flight. Further taps are ignored until
			// handleLoginResult clears it.
			if (loginTask != null) {
				return;
			}
			username = usernameInput.getText().toString().trim();
			password = passwordInput.getText().toString().trim();
			// The school is checked before the fields, so when no school is chosen only the toast
			// appears.
			if (school == null || TextUtils.isEmpty(school.id)) {
				Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT).show();
				return;
			}
			// The same red error text is used for either empty field. Focus moves to the first
			// empty one, username before password.
			Spanned errorText = Html.fromHtml("<font color=#cc0000>不能为空</font>");
			if (TextUtils.isEmpty(username)) {
				usernameInput.setError(errorText);
				usernameInput.requestFocus();
				usernameInput.requestFocusFromTouch();
				return;

			}

			if (TextUtils.isEmpty(password)) {
				passwordInput.setError(errorText);
				passwordInput.requestFocus();
				passwordInput.requestFocusFromTouch();
				return;
			}

			loginTask = new LoginTask();
			// Argument order matters: requestLogin passes indexes 0 to 3 to ApiClient.login as
			// username, password, school id and an empty final value.
			loginTask.execute(new String[] { username, password, school.id, "" });
		} else if (v == schoolBg) {
			startActivityForResult(new Intent(this, AreaActivity.class), 0);
		} else if (v == cancelView) {
			onBackPressed();
		}
	}

	/**
	 * 功能：登录任务
	 */
	private class LoginTask extends AsyncLoader {

		@Override
		protected Object doInBackground(Object[] args) {
			return requestLogin((String[]) args);
		}

		@Override
		protected void onPostExecute(Object data) {
			handleLoginResult((User) data);
		}

		protected User requestLogin(String... args) {
			try {
				return ApiClient.login(LoginActivity.this, args[0], args[1], args[2], args[3]);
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

			// When offline, the task does not run, and handleLoginResult(null) dismisses the
			// dialog, clears loginTask and shows the network message.
			if (NetworkUtils.isNetworkAvailable(LoginActivity.this) == false) {
				LogUtils.d("无网络");
				handleLoginResult(null);
				return false;
			}

			progressDialog.show();
			DialogManager.getInstance().onDialogShown(progressDialog);
			return true;
		}

		protected void handleLoginResult(User user) {
			progressDialog.dismiss();
			loginTask = null;
			if (user != null) {
				// A returned user with an empty userid is treated as a failed sign-in and shown as
				// the login error, not the network error.
				if (TextUtils.isEmpty(user.userid)) {
					if (isFinishing() == true) {
						LogUtils.d("isFinishing()");
						return;
					}
					Toast.makeText(LoginActivity.this, getString(R.string.login_error), Toast.LENGTH_LONG).show();
				} else {
					AccountStore.saveUserFile(LoginActivity.this, user);
					// Saves the trimmed input values, not fields of the returned user.
					AccountStore.saveCredentials(LoginActivity.this, username, password);
					if (school != null) {
						AccountStore.saveSite(LoginActivity.this, school);
						try {
							// The parsed value is discarded. A non-numeric id only prints a stack
							// trace, and the login still completes.
							Integer.parseInt(school.id);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					setResult(RESULT_OK);
					finish();
				}
			} else {
				LogUtils.d("失败");
				if (isFinishing() == true) {
					LogUtils.d("isFinishing()");
					return;
				}
				// Connectivity at this moment decides between the data error text and the network
				// error text.
				Toast.makeText(LoginActivity.this,
						NetworkUtils.isNetworkAvailable(LoginActivity.this) ? getString(R.string.error_data)
								: getString(R.string.error_network), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(com.gartetor.core.R.anim.hold, com.elnoren.core.R.anim.slide_out_bottom);
	}
}
