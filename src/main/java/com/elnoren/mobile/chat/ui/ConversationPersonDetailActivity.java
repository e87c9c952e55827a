/*
 * Detail page for a conversation that is either a group, looked up by the "imGroupName" extra, or
 * a single person from the "personInfo" extra. setupHeaderFooter binds the header and footer
 * views. refreshMembers then turns member uids into GroupMember cells, four per row, for
 * GroupMemberAdapter2. Uids that still need details are loaded through PersonInfoLoader, whose
 * callback rebuilds the rows. Header, footer and adapter callbacks start the rename, settings,
 * member-picking and friend screens. Removal, leave and dissolve calls run on AsyncTasks and
 * refresh or finish on the UI thread.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.manager.ChatGroupHelper;
import com.elnoren.mobile.chat.widget.GroupInfoFooterView;
import com.elnoren.mobile.chat.widget.GroupInfoHeaderView;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.contacts.friend.PersonInfoLoader;
import com.elnoren.mobile.contacts.ui.SelPersonActivity;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.group.GroupMember;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils;
import com.gartetor.task.TaskCallback2;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话成员详情界面（群组或单聊）
 */
public class ConversationPersonDetailActivity extends SwipeBackActivity implements GroupMemberAdapter2.GroupMemberAdapterListener, 
						GroupInfoFooterView.GroupInfoFooterListener, GroupInfoHeaderView.GroupInfoHeaderListener {
	/**
	 * Passed to ValidateFriendActivity and also matched as a request code in onActivityResult,
	 * where it only redraws the list.
	 */
	public final static int GROUP_VALIDATE_TYPE = 3;
	
	/**
	 * Flat member list with the owner first, plus a trailing empty GroupMember placeholder when
	 * the list is collapsed.
	 */
	private ArrayList<GroupMember> members;
	/**
	 * Rows of four built from the members. This is the same list instance that GroupMemberAdapter2
	 * was given, so it is cleared and refilled in place and never replaced.
	 */
	private List<GroupMember[]> memberRows;
	
	private GroupInfoHeaderView groupInfoHeader;
	private GroupInfoFooterView groupInfoFooter;
	private GroupMemberAdapter2 memberAdapter;
	
	private boolean isOwner = false;
	/**
	 * When false, at most 39 members are shown before the placeholder. Only the owner can turn it
	 * on.
	 */
	private boolean showAllMembers = false;
	private EMGroup group;
	
	private ContactPersonInfoDao contactPersonStore;
	private ContactPersonInfo personInfo;
	
	private String imGroupName;

	private TextView titleText;
	private Button leftButton;
	private View loadingView; // 加载动画
	private TextView loadingText;
	private SwipeListView memberListView; // 群组成员列表
	/**
	 * The group settings screen and the group member picker share REQUEST_SELECT_MEMBER, so either
	 * result reloads the group and rebinds the header and footer.
	 */
	private static final int REQUEST_GROUP_NAME = 21;
	private static final int REQUEST_SELECT_MEMBER = 22;
	private static final int REQUEST_SELECT_PERSON = 23;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_person_detail);

		contactPersonStore = ContactPersonInfoDao.getInstance(this);
		initViews();
		
		titleText.setText(getString(R.string.pcenter_wechat_create));
		
		members = new ArrayList<GroupMember>();
		memberRows = new ArrayList<GroupMember[]>();
		// The adapter must exist before setupHeaderFooter runs, because its refreshMembers call
		// notifies the adapter.
		memberAdapter = new GroupMemberAdapter2(this, memberRows);
		memberAdapter.setListener(this);
		
		Intent intent = getIntent();
		this.imGroupName = intent.getStringExtra("imGroupName");
		personInfo = intent.getParcelableExtra("personInfo");
		// With no group id, group stays null and the page works in single-person mode if
		// personInfo was passed.
		if(!TextUtils.isEmpty(imGroupName))
		{
			group = ChatGroupHelper.getGroupById(imGroupName);
		}
		setupHeaderFooter();
		
		memberListView.setAdapter(memberAdapter);
		memberListView.initSwipe();
	}
	
	private void initViews() {
		memberListView = (SwipeListView) findViewById(R.id.lvGroupUser);
		titleText = (TextView) findViewById(R.id.tvTitle);
		loadingView = findViewById(R.id.viewLoading);
		loadingText = (TextView) findViewById(R.id.tvLoading);
		
		leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private void setupHeaderFooter() {
		if (group != null) {
			isOwner = group.getOwner().equals(ApiUrls.getUid(this));
			// The header and footer are created and attached once; later calls only rebind them to
			// the current group.
			if (groupInfoHeader == null) {
				groupInfoHeader = new GroupInfoHeaderView(this);
				memberListView.addHeaderView(groupInfoHeader);
			}
			if (groupInfoFooter == null) {
				groupInfoFooter = new GroupInfoFooterView(this);
				memberListView.addFooterView(groupInfoFooter);
			}
			
			groupInfoHeader.setGroupInfoHeaderListener(this);
			groupInfoHeader.setGroupData(group);
			
			
			groupInfoFooter.setGroupInfoFooterListener(this);
			groupInfoFooter.setGroupData(group);
		} else if (personInfo != null) {
			if (groupInfoHeader == null) {
				groupInfoHeader = new GroupInfoHeaderView(this);
			}
			
			groupInfoHeader.setGroupInfoHeaderListener(this);
			groupInfoHeader.setPersonData(personInfo);
		}
		
		// This call comes last because refreshMembers writes the member count into the header
		// created above.
		refreshMembers(true);
	}
	
	private void refreshMembers(boolean requirePersonInfo) {
		members.clear();
		List<GroupMember[]> memberRowsLocal = memberRows;
		List<GroupMember> membersLocal = members;
		if (group != null) {
			List<String> memberUids = new ArrayList<String>(group.getMembers());
			// An empty group clears memberRows and returns, so the list shows no members.
			if (memberUids == null || memberUids.isEmpty()) {
				memberRowsLocal.clear();
				if (memberAdapter != null) {
					memberAdapter.notifyDataSetChanged();
				}
				return;
			}
			// A group with one member turns show-all back off.
			if(memberUids.size() <= 1) {
				showAllMembers = false;
			}
			
			List<String> reqUids = new ArrayList<String>();
			
			for(String memberUid: memberUids) {
				// A member with a local contact record becomes a full GroupMember; any other
				// member becomes a uid-only entry. The owner goes to index 0 either way, but only
				// a known owner gets manager level 5. Known uids are queued for loading only when
				// requirePersonInfo is true, and unknown ones always are.
				ContactPersonInfo personInfo = contactPersonStore.getPersonByUid(memberUid);
				if (personInfo != null) {
					GroupMember member = toGroupMember(personInfo);
					if (memberUid.equals(group.getOwner())) {
						member.setManager(5);
						members.add(0, member);
					} else {
						members.add(member);
					}
					if (requirePersonInfo) reqUids.add(memberUid);
				} else {
					GroupMember member = createMemberFromUid(memberUid);
					if (memberUid.equals(group.getOwner())) {
						members.add(0, member);
					} else {
						members.add(member);
					}
					reqUids.add(memberUid);
				}
			}
			
			// On the first pass, the group's first uid is also loaded on its own.
			if (requirePersonInfo) {
				List<String> uids = new ArrayList<String>();
				uids.add(memberUids.get(0));
				loadPersonInfos(uids);
			}
			// The count shows the real number of members, taken before the placeholder is added.
			groupInfoHeader.memberCountView.setText("" + members.size());
	
			if (!showAllMembers) {
				// When collapsed, the visible cells are the first 39 members plus an empty
				// placeholder. For example, 50 members give 39 + 1 = 40 cells, which is 10 rows.
				// Adding through the subList puts the placeholder into members itself.
				membersLocal = (members.size() > 39) ? members.subList(0, 39) : members;
				membersLocal.add(new GroupMember());
			}
			// Only queued uids that are actually among the visible cells are requested. Each match
			// is removed from reqUids, so each uid is requested at most once per pass.
			if (!reqUids.isEmpty()) {
				List<String> uids = new ArrayList<String>();
				for(GroupMember member: membersLocal) {
					for(int i = 0; i < reqUids.size(); ++i) {
						String memberUid = reqUids.get(i);
						if (memberUid.equals(member.getUid())) {
							uids.add(memberUid);
							reqUids.remove(i);
							break;
						}
					}
				}
				if (!uids.isEmpty()) {
					loadPersonInfos(uids);
				}
			}
		} else if(personInfo != null) {
			// Single-person mode shows the person plus the placeholder in one row.
			GroupMember member = toGroupMember(personInfo);
			members.add(member);
			members.add(new GroupMember());
		}
		// 每行四个成员
		memberRowsLocal.clear();
		// Cells fill rows four at a time, and the last row keeps null slots. For example, 6 cells
		// give [0..3] and [4, 5, null, null]. With neither a group nor a person, members was just
		// cleared, so no rows are built.
		GroupMember[] row = null;
		for (int i = 0; i < membersLocal.size(); ++i) {
			int index = i % 4;
			if (index == 0) {
				row = new GroupMember[4];
				memberRowsLocal.add(row);
			}
			row[index] = membersLocal.get(i);
		}
		
		if (memberAdapter != null) {
			memberAdapter.setShowAllMembers(showAllMembers);
			memberAdapter.notifyDataSetChanged();
		}
	}
	
	private GroupMember toGroupMember(ContactPersonInfo info) {
		// A null record gives null. Otherwise the uid, display name, nick and picture are copied.
		if (info == null) {
			return null;
		}
		GroupMember member = new GroupMember();
		member.setUid(info.getUid());
		member.setName(info.getShowName(this));
		member.setNick(info.getNick());
		member.setPic(info.getPic());
		
		return member;
	}
	
	private GroupMember createMemberFromUid(String uid) {
		// An empty or null uid gives null. Otherwise the member has only its uid set.
		if (TextUtils.isEmpty(uid)) {
			return null;
		}
		GroupMember member = new GroupMember();
		member.setUid(uid);
		return member;
	}
	
	/**
	 * 修改群名称点击后的响应事件
	 */
	@Override
	public void onGroupNameClick(EMGroup group) {
		Intent intent = new Intent(this, GroupNameEditActivity.class);
		intent.putExtra("imGroupId", group.getGroupId());
		intent.putExtra("imGroupName", group.getGroupName());
		startActivityForResult(intent, REQUEST_GROUP_NAME);
	}

	/**
	 * 群设置点击响应事件
	 */
	@Override
	public void onGroupSettingClick() {
		Intent intent = new Intent(this, GroupSettingFragment.class);
		intent.putExtra("imGroupId", imGroupName);
		startFragmentForResult(intent, REQUEST_SELECT_MEMBER);
	}

	/**
	 * 解散或退出群组时弹出的Dialog
	 */
	@Override
	public void showDismissOrLeaveDialog(final EMGroup group, final boolean dismiss) {
		// dismiss picks between the dissolve and leave prompts. Only the OK button acts, and the
		// shown dialog is also registered with DialogManager.
		String msg = dismiss ? "您确定要解散该群组？" : "您确定要退出该群组？";
		
		Dialog dialog = new CustomerDialog(this)
				.setMessage(msg)
				.setCancelButton("取消", null)
				.setOkButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dismissOrLeaveGroup(group, dismiss);
			}
		});
		dialog.show();
		DialogManager.getInstance().addDialog(dialog);
	}

	/**
	 * 点击查看全部成员
	 */
	@Override
	public void onShowAllToggle() {
		// Non-owners cannot expand the list. For the owner, each call flips showAllMembers and
		// rebuilds the rows without requesting person info again.
		if (!isOwner) {
			return;
		}
		
		showAllMembers = !showAllMembers;
		refreshMembers(false);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onMemberLongClick(final String uid, long id) {
	}

	/**
	 * 移除一个成员
	 */
	@Override
	public void onRemoveMember(final String uid, int maxMember, final int updateMaxMember) {
		// The removal and a fresh fetch of the group run off the UI thread. The fetched group is
		// saved and replaces the field, and then onPostExecute either rebuilds the rows or shows a
		// failure toast.
		new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					EMClient.getInstance().groupManager().removeUserFromGroup(imGroupName, params[0]);
					group = ChatGroupHelper.fetchGroupById(imGroupName);
					ChatGroupHelper.saveGroup(group);
					return true;
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingView.setVisibility(View.VISIBLE);
				loadingText.setText("请稍后...");
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				loadingView.setVisibility(View.GONE);
				if (result) {
					refreshMembers(false);
				} else {
					ToastUtils.showMessage(ConversationPersonDetailActivity.this, "操作失败！");
				}
			}
		}.execute(uid);
	}

	/**
	 * 添加多个成员
	 */
	@Override
	public void onAddMember() {
		SelPersonInfo selectPersonInfo = new SelPersonInfo();
		// In group mode the picker starts with no preselection and reports under
		// REQUEST_SELECT_MEMBER. In person mode the current person is preselected, and the result
		// comes back under REQUEST_SELECT_PERSON, which only sets result 1.
		if (group != null) { // 添加多个成员
			Intent intent = new Intent(ConversationPersonDetailActivity.this, SelPersonActivity.class);
			intent.putExtra(Constants.EXTRA_FROM, Constants.CODE_4);
			intent.putExtra("imGroupId", group.getGroupId());
			intent.putExtra("selectedItems", selectPersonInfo);
			startActivityForResult(intent, REQUEST_SELECT_MEMBER);
		} else if (personInfo != null) {
			selectPersonInfo.list_person.add(personInfo);
			Intent intent = new Intent(ConversationPersonDetailActivity.this, SelPersonActivity.class);
			intent.putExtra("showItem", 62);
			intent.putExtra(Constants.EXTRA_FROM, Constants.CODE_4);
			intent.putExtra("selectedItems", selectPersonInfo);
			startActivityForResult(intent, REQUEST_SELECT_PERSON);
		}
	}

	/**
	 * 添加好友
	 */
	@Override
	public void onAddFriend(final String uid) {
		ValidateFriendActivity.startByFriendId(this, GROUP_VALIDATE_TYPE, uid, false);
	}

	private boolean leaving; // a dissolve or leave on its way: a second would be refused (操作失败！)

	private void dismissOrLeaveGroup(final EMGroup group, final boolean dismiss) {
		if (leaving) {
			return;
		}
		leaving = true;
		new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					if (dismiss) {
						EMClient.getInstance().groupManager().destroyGroup(group.getGroupId()); // 解散群组
					} else {
						EMClient.getInstance().groupManager().leaveGroup(group.getGroupId()); // 离开(退出)群组
					}
					return true;
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingView.setVisibility(View.VISIBLE);
				loadingText.setText("请稍后...");
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				leaving = false;
				loadingView.setVisibility(View.GONE);
				// On success the caller gets result code 2 and this screen closes. On failure the
				// flag has already been cleared, so the user can try again.
				if (result) {
					setResult(2);
					finish();
				} else {
					ToastUtils.showMessage(ConversationPersonDetailActivity.this, "操作失败！");
				}
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GROUP_NAME) { // 修改群名请求Activity返回结果
			// The rename result is accepted whenever data comes back, whatever the resultCode. The
			// group is re-read from ChatGroupHelper and result 1 is set for the caller.
			if (data != null && groupInfoHeader != null) {
				group = ChatGroupHelper.getGroupById(imGroupName);
				groupInfoHeader.setGroupData(group);
				setResult(1, null);
			}
		} else if (requestCode == REQUEST_SELECT_MEMBER) { // 群设置界面请求Activity返回结果
			if (resultCode == Activity.RESULT_OK) {
				group = ChatGroupHelper.getGroupById(imGroupName);
				setupHeaderFooter();
				setResult(1, null);
			}
		} else if (requestCode == REQUEST_SELECT_PERSON) { // 选择多个人请求Activity返回结果
			if (resultCode == Activity.RESULT_OK) {
				setResult(1, null);
			}
		} else if (requestCode == GROUP_VALIDATE_TYPE) {
			this.memberAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载成员的个人信息，完成后刷新列表
	 */
	private void loadPersonInfos(List<String> uids) {
		PersonInfoLoader.getInstance(this).loadPersons(uids, new TaskCallback2() {
			@Override
			public void onPostExecute(Object result) {
				// The callback can arrive after the activity is gone, so it returns without
				// touching the views. Otherwise it rebuilds with requirePersonInfo false, so known
				// members are not queued again.
				if (ActivityUtils.isActivityDestroyed(ConversationPersonDetailActivity.this)) {
					return;
				}
				
				refreshMembers(false);
			}
		});
	}

	@Override
	public void onSwitchChanged() {
	}

	/**
	 * 点击返回键的时候进行响应事件
	 */
	@Override
	public void onBackPressed() {
		// Back first collapses an expanded member list; only the next press leaves the screen.
		if (showAllMembers) {
			this.showAllMembers = false;
			refreshMembers(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onAddMemberClick() {
		onAddMember();
	}

	@Override
	public void onMemberListChanged() {
	}
}
