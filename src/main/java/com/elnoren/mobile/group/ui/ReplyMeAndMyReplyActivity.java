/*
 * Hosts two lists, replies to me and my replies, in one container, and switches between them from
 * a drop-down opened by tapping the title. Both fragments are built once in initFragments and
 * swapped in with replace, while replyMeShown tracks which one is showing. The title arrow points
 * up while the TitleSwitcher is open and down otherwise, and every path that closes the switcher
 * sets it back to down. onCreate must bind views before clicks and fragments, because both use the
 * title fields.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.group.MyReplyFragment;
import com.elnoren.mobile.group.TopicListFragment;

public class ReplyMeAndMyReplyActivity extends SwipeBackActivity {

	private static final String TAG_REPLY_ME = "replyme";
	private static final String TAG_MY_REPLY = "myreply";

	private TopicListFragment replyMeFragment;
	private MyReplyFragment myReplyFragment;

	private TitleSwitcher titleSwitcher;
	private TextView titleView;
	private Button leftButton;
	private View titleBar;

	/**
	 * Picks which switcher item applyMode passes (0 for replies to me, 1 for my replies); it is
	 * set by showReplyMe and showMyReply.
	 */
	private boolean replyMeShown = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_replyme_myreply);
		initTitleBar();
		bindClicks();
		initFragments();
	}

	private void bindClicks() {
		titleView.setOnClickListener(new TitleClickListener());
		leftButton.setOnClickListener(new TitleClickListener());
		titleBar.setOnClickListener(new TitleClickListener());
	}

	private void initTitleBar() {
		titleBar = findViewById(R.id.titleBar);
		titleView = (TextView) titleBar.findViewById(R.id.tvTitle);
		titleView.setVisibility(View.VISIBLE);
		leftButton = (Button) titleBar.findViewById(R.id.btnLeft);
		titleSwitcher = new TitleSwitcher(this, titleView);
	}

	public void initFragments() {

		Bundle bundle = new Bundle();
		// Both fragments get this same bundle, which turns off their own top bar because this
		// activity supplies one.
		bundle.putBoolean("isShowTopBar", false);

		replyMeFragment = TopicListFragment.newInstance(bundle);

		myReplyFragment = MyReplyFragment.newInstance(bundle);

		// Replies to me is the screen shown first.
		showReplyMe();
	}

	public void showReplyMe() {

		titleView.setText(getString(R.string.pcenter_replyme_title));
		replyMeShown = true;
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace removes whichever list is in the container, so only one of the two fragments is
		// attached at a time.
		fragmentTransaction.replace(R.id.rlContainer, replyMeFragment, TAG_REPLY_ME).commit();
	}

	public void showMyReply() {

		replyMeShown = false;
		titleView.setText(getString(R.string.pcenter_myreply_title));
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.rlContainer, myReplyFragment, TAG_MY_REPLY).commit();
	}

    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void toggleMode() {
		if (replyMeShown) {
			applyMode(0);
		} else {
			applyMode(1);
		}
	}

	private void applyMode(int index) {
		// The listener is set again on each open, before show or dismiss, so selections always
		// reach showMyReply or showReplyMe.
		titleSwitcher.setSwitchListener(switchListener);
		// A second tap on the title closes an open switcher instead of opening it again.
		if (titleSwitcher.isShowing()) {
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
			titleSwitcher.dismiss();
		} else {
			titleSwitcher.show(index);
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
		}
	}

	TitleSwitcher.SwitchListener switchListener = new TitleSwitcher.SwitchListener() {
		@Override
		public void onSecondItemSelected() {
			showMyReply();
		}

		@Override
		public void onFirstItemSelected() {
			showReplyMe();
		}

		@Override
		public void onDismiss() {
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (replyMeFragment != null) {
			// Results are forwarded only to the replies-to-me fragment, whether or not it is the
			// one showing.
			replyMeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * One listener serves three views and dispatches on view id; tapping the title bar outside the
	 * title only closes an open switcher.
	 */
	private class TitleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				onBackPressed();
				break;
			case R.id.tvTitle:
				toggleMode();
				break;
			case R.id.titleBar:
				if (titleSwitcher.isShowing()) {
					titleSwitcher.dismiss();
					titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
				}
				break;
			}
		}
	}
}
