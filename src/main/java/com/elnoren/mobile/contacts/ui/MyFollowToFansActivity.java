/*
 * Shows a following tab and a followers tab for either the current user or the user passed in the
 * intent, and swaps a new fragment into the frame on each tab change. initViews installs the tab
 * listener before initTabs checks the followers tab, so that check loads the first fragment. For
 * another user the tab labels use a pronoun chosen from the user's sex.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.user.UserInfo;

/***
 * 我的关注与粉丝
 */
public class MyFollowToFansActivity extends BaseActivity2 implements View.OnClickListener {
	private Button leftButton;
	private RadioGroup tabGroup;
	private RadioButton followingRadio;
	private RadioButton followerRadio;
	private FragmentManager fragmentManager;
	/**
	 * Read from the "isCurrentUser" extra. True picks BaseContactPersonFragment; false picks
	 * ContactPersonListFragment, which also gets the user.
	 */
	private boolean currentUserFlag = false;
	private UserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfollowtofans);
		currentUserFlag = getIntent().getBooleanExtra("isCurrentUser",false);
		user = (UserInfo) getIntent().getSerializableExtra("user");
		initViews();
		initTabs();
	}

	
	private void initViews(){
		leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
		// tab按钮处理
		tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
		// Every tab change builds a new fragment and replaces whatever is in the frame, so tab
		// fragments are not reused.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 使用碎片处理
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.replace(R.id.fl_frame_context, getFragment(checkedId));
				transaction.commit();
			}
		});
	}
	
	/**
	 * The following tab (rb_myradio) sets "isfollower" to 1 and the followers tab (rb_myradiome)
	 * sets 0. Both pass the same "ui_flag". Only these two ids yield a fragment.
	 */
	public Fragment getFragment(int checkedId) {
		Fragment friendsFragment = null;
		Bundle args = null;

		switch (checkedId) {
		case R.id.rb_myradio:
			if(currentUserFlag){
				friendsFragment = new BaseContactPersonFragment();
				args = new Bundle();
				args.putInt("isfollower", 1);
				args.putInt("ui_flag", 11);
			}else{
				friendsFragment = new ContactPersonListFragment();
				args = new Bundle();
				args.putInt("isfollower", 1);
				args.putInt("ui_flag", 11);
				args.putSerializable("user", user);
			}
			friendsFragment.setArguments(args);
			break;
		case R.id.rb_myradiome:
			if(currentUserFlag){
				friendsFragment = new BaseContactPersonFragment();
				args = new Bundle();
				args.putInt("isfollower", 0);
				args.putInt("ui_flag", 11);
			}else{
				friendsFragment = new ContactPersonListFragment();
				args = new Bundle();
				args.putInt("isfollower", 0);
				args.putInt("ui_flag", 11);
				args.putSerializable("user", user);
			}
			friendsFragment.setArguments(args);
		}

		return friendsFragment;
	}
	
	private void initTabs() {
		followingRadio = (RadioButton) findViewById(R.id.rb_myradio);
		followerRadio = (RadioButton) findViewById(R.id.rb_myradiome);
		// Checking here fires the listener set in initViews, so the followers fragment is loaded
		// at start. initViews must run first.
		followerRadio.setChecked(true);
		if(!currentUserFlag){
			String following=null;
			String fansing=null;
			// Needs the "user" extra when viewing another user. Sex 1 picks the 他 labels, 0 picks
			// the 她 labels, and any other value gives ta.
			int sex = user.getSex();
			if(sex == 1){
				following = "他关注的";
				fansing = "关注他的";
			}else if(sex == 0){
				following = "她关注的";
				fansing = "关注她的";
			}else{
				following = "ta关注的";
				fansing = "关注ta的";
			}
			followingRadio.setText("" + following);
			followerRadio.setText("" + fansing);
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLeft) {
			finish();
		}
	}

}
