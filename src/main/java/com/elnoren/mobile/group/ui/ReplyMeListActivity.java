/*
 * Shows a single TopicListFragment built from the "args" bundle extra of the launching intent, and
 * finishes directly when Back is pressed.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.group.TopicListFragment;

public class ReplyMeListActivity extends SwipeBackActivity {
	private TopicListFragment topicFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);
		// A missing "args" extra hands newInstance a null bundle.
		topicFragment = TopicListFragment.newInstance(getIntent().getBundleExtra("args"));
		getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, topicFragment).commit();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
