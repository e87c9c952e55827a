/*
 * Variant of the group detail screen for a newly created group. It retitles the page, hides the
 * edit button and turns the right button into an OK button that just closes the screen. It also
 * hides every row of the group header. When request 22 comes back with RESULT_OK, it adds the
 * footer with its exit button, reloads the members and shows the invite row if the adapter holds
 * any rows.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.GroupInfoFooterView;
import com.elnoren.mobile.chat.widget.GroupInfoHeaderView;

public class ConversationNewGroupDetailActivity extends ConversationGroupDetailActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titleView.setText("新建群聊");
		editButton.setVisibility(View.GONE);
		
		rightButton.setText(R.string.ok);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void updateHeader() {
		if (group != null) {
			isOwner = group.getOwner().equals(ApiUrls.getUid(this));
			if (headerView == null) {
				headerView = new GroupInfoHeaderView(this);
				listView.addHeaderView(headerView);
			}
			headerView.setGroupInfoHeaderListener(this);
			headerView.setGroupData(group);
			
			headerView.nameView.setVisibility(View.GONE);
			headerView.inviteView.setVisibility(View.GONE);
			headerView.introView.setVisibility(View.GONE);
			headerView.qrView.setVisibility(View.GONE);
			headerView.noticeView.setVisibility(View.GONE);
			headerView.managerView.setVisibility(View.GONE);
			headerView.memberView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 22 is handled here, and super is not called, so this override drops
		// every other result.
		if (requestCode == 22) {
			if (resultCode == Activity.RESULT_OK) {
				// The footer and its exit listener are attached only once; later results reuse
				// them.
				if (footerView == null) {
					footerView = new GroupInfoFooterView(this);
					listView.addFooterView(footerView);
					footerView.exitButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							leaveGroup();
						}
					});
				}
				loadMembers(false);
				if (memberAdapter != null && memberAdapter.getCount() > 0) {
					headerView.inviteView.setVisibility(View.VISIBLE);
				}
			}
		} 
	}
}
