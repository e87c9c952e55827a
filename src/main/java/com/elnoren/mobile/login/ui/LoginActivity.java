/*
 * Hosts the login screen: a two-tab header whose tabs switch a ViewFlipper between a native login
 * form fragment and a web login page fragment. An animated indicator slides under the chosen tab.
 * Both fragments are created once in onCreate and kept in their own containers, so switching tabs
 * only flips views. The form fragment can call showWithoutPassword to hide the tabs, and the back
 * key then restores the tabs and password login instead of closing the activity.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.fanya.aphone.WebViewerLauncher;
import com.elnoren.fanya.common.config.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import java.io.UnsupportedEncodingException;
import java.util.Timer;

public class LoginActivity extends BaseActivity2 {

	private RadioGroup tabGroup;
	private ImageView tabIndicator;

	private RadioButton leftTab;
	private RadioButton rightTab;

	private WebAppViewerFragment webFragment;
	private LoginFormFragment loginFragment;

	private TextView withoutPasswordText;
	private RelativeLayout radioGroupLayout;

	private int tabWidth;
	/**
	 * Index of the tab the indicator currently sits under; moveIndicator animates from it.
	 */
	private int currentTab = 0;

	private Timer timer = new Timer();
	private int pendingTab = 0;
	/**
	 * True while the tab header is replaced by the password-free text; decides what back does.
	 */
	private boolean formHidden;

	private ViewFlipper loginFlipper;
	private Button rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		// Fragments are committed before the views are looked up; tabWidth is needed only once a
		// tab is clicked.
		initFragments();
		initViews();
		computeTabWidth();
	}

	private void computeTabWidth() {
		// The tab header spans 260 dp and each tab gets half; if dpToPx returns 780, the indicator
		// moves 390 pixels per tab.
		tabWidth = DensityUtil.dpToPx(this, 260.0F) / 2;
	}

	private void initViews() {
		tabGroup = (RadioGroup) findViewById(R.id.rg_head);
		tabIndicator = (ImageView) findViewById(R.id.iv_tab_bottom_img);
		leftTab = (RadioButton) findViewById(R.id.rb_login_tab_left);
		rightTab = (RadioButton) findViewById(R.id.rb_login_tab_right);
		withoutPasswordText = (TextView) findViewById(R.id.tv_without_password);
		radioGroupLayout = (RelativeLayout) findViewById(R.id.rl_radio_group);

		leftTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tab index and flipper child index match: 0 is the login form, 1 the web page.
				moveIndicator(0);
				loginFlipper.setDisplayedChild(0);
			}
		});
		rightTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				moveIndicator(1);
				loginFlipper.setDisplayedChild(1);
			}
		});

		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		loginFlipper = (ViewFlipper) findViewById(R.id.vfLogin);

		rightButton = (Button) findViewById(R.id.btnRight);
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String title = getString(R.string.service_online);
				String url = ApiUrls.getOnlineServiceUrl();
				WebViewerLauncher.getInstance().open((Context) LoginActivity.this, title, 2, url);
			}
		});
	}

	private void moveIndicator(int index) {
		float fromX = currentTab * tabWidth;
		float toX = index * tabWidth;
		Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
		// A TranslateAnimation moves only the drawing, so fillAfter keeps the indicator where it
		// ended, and the next animation starts from currentTab times tabWidth to match that spot;
		// going from tab 1 to tab 0 with tabWidth 390 animates from 390 to 0.
		animation.setFillAfter(true);
		animation.setDuration(300);
		tabIndicator.startAnimation(animation);
		currentTab = index;
	}

	public void showWithoutPassword() {
		radioGroupLayout.setVisibility(View.GONE);
		withoutPasswordText.setVisibility(View.VISIBLE);
		formHidden = true;
	}

	public void showTabs() {
		radioGroupLayout.setVisibility(View.VISIBLE);
		withoutPasswordText.setVisibility(View.GONE);
		formHidden = false;
	}

	private void initFragments() {
		loginFragment = new LoginFormFragment();
		// commitAllowingStateLoss lets the commit run even after state has been saved, though the
		// change may then be missing after a restore.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.flLoginLeft, loginFragment)
				.commitAllowingStateLoss();

		WebViewerParams params = new WebViewerParams();
		params.setUseClientTool(0);
		params.setUrl(getLoginUrl());
		params.setTitle("");
		webFragment = WebAppViewerFragment.newInstance(params);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.flLoginRight, webFragment)
				.commitAllowingStateLoss();
	}

	private String getLoginUrl() {
		String strEncode = "账号;密码";
		try {
			// Re-decodes the default-charset bytes as UTF-8, which leaves the text unchanged when
			// the default charset is UTF-8, as it is on Android.
			strEncode = new String(strEncode.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Fills the placeholders of the login page template with fixed values; String.format
		// throws if the template asks for more than three arguments.
		return String.format(ApiUrls.getLoginPageUrl(), "41958", "样例平台", strEncode);
	}

	@Override
	public void onBackPressed() {
		// The first back after showWithoutPassword returns to the tabbed password form; only a
		// later back closes the screen.
		if (formHidden) {
			showTabs();
			loginFragment.restorePasswordLogin();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the Timer's background thread so it does not outlive the activity.
		timer.cancel();
		super.onDestroy();
	}

	private UserInfo getUserInfo() {
		return LoginSession.getInstance(this).getUser();
	}

	private void cancelDownloads() {
		DownloadManager manager = DownloadManager.getInstance(this);
		for (DownloadTask task : manager.getTasks()) {
			manager.cancelTask(task);
		}
	}

	private class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new LoginFormFragment();
			} else {
				WebViewerParams params = new WebViewerParams();
				params.setUseClientTool(0);
				params.setUrl(ApiUrls.getLoginPageUrl());
				params.setTitle("");
				return WebAppViewerFragment.newInstance(params);
			}
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

}
