/*
 * Shows one follow list, either the people a user follows or the people following them, for the
 * current user or for the user in the "user" extra. onCreate reads the extras, including
 * "attentionType", and initViews finds the views. Then initTitleAndFragment sets the title and
 * puts the matching fragment into the frame once.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.user.UserInfo;

/**我关注的人 or 关注我的人
 * 以及从个人资料中查看他关注的人 或关注他的人
 *
 */
public class PersonAttentionActivity extends BaseActivity2 implements
		View.OnClickListener {
	private Button leftButton;
	private TextView titleView;
	private FragmentManager fragmentManager;

	/**
	 * Values expected in the "attentionType" extra. getFragment maps them to "isfollower" 1 and 0.
	 */
	public static final int TYPE_FOLLOWING = 1;// 关注的人
	public static final int TYPE_FOLLOWER = 2; // 关注我的人

	private boolean currentUserFlag = false;
	private int attentionType;
	private UserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personattention);
		Bundle bundle = getIntent().getExtras();
		currentUserFlag = bundle.getBoolean("isCurrentUser",false);
		user = (UserInfo) bundle.getSerializable("user");
		attentionType = bundle.getInt("attentionType");
		initViews();
		initTitleAndFragment();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
	}

	/**
	 * Only the two type constants yield a fragment. The current user gets
	 * BaseContactPersonFragment; another user gets ContactPersonListFragment with the user
	 * attached.
	 */
	public Fragment getFragment(int type) {
		Fragment friendsFragment = null;
		Bundle args = null;
		switch (type) {
			case TYPE_FOLLOWING:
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
			case TYPE_FOLLOWER:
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
				break;
		}

		return friendsFragment;
	}

	private void initTitleAndFragment() {
		String title = null;
		if (currentUserFlag) {
			// Any attentionType other than TYPE_FOLLOWING gets a follower title. For another user,
			// sex 1 gives 他, 0 gives 她, and any other value gives ta; for example TYPE_FOLLOWER
			// with sex 0 gives 关注她的人.
			title = attentionType == TYPE_FOLLOWING ? "我关注的人" : "关注我的人";
		} else {
			// 他的 或 她的
			int sex = user.getSex();

			if (attentionType == TYPE_FOLLOWING) {
				title = sex == 1 ? "他关注的人" : (sex == 0 ? "她关注的人" : "ta关注的人");
			} else {
				title = sex == 1 ? "关注他的人" : (sex == 0 ? "关注她的人" : "关注ta的人");
			}
		}
		titleView.setText(title);
		Fragment attentionFragment = getFragment(attentionType);
		// replace removes anything already in the frame before adding the fragment.
		fragmentManager.beginTransaction()
				.replace(R.id.fl_frame_context, attentionFragment).commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLeft) {
			finish();
		}
	}
}
