/*
 * Shows a chat group's details and lets the user rename it, open its settings, add or remove
 * members, and leave or dismiss it. onCreate reads the group id from the "imGroupName" extra,
 * looks the group up through ChatGroupHelper, fills the header and calls loadMembers. loadMembers
 * packs the members into rows of four for GroupMemberAdapter2 and asks PersonInfoLoader for
 * missing profiles. Header and adapter callbacks either start other screens or run Hyphenate group
 * calls in the background through runGroupTask. Results from those screens come back in
 * onActivityResult, which refreshes the header or the members and sets result 1; leaving or
 * dismissing the group sets result 2 and finishes.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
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
import com.gartetor.task.TaskCallback2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊详情界面: the chat group's header (name, member count, settings), its members four to a
 * row with an add cell, and a footer to leave or dismiss the group. The group id comes in the
 * "imGroupName" extra.
 */
public class ConversationGroupDetailActivity extends SwipeBackActivity implements
        GroupMemberAdapter2.GroupMemberAdapterListener, GroupInfoHeaderView.GroupInfoHeaderListener {
    /**
     * Passed to ValidateFriendActivity as the type when a friend request starts from a group
     * member.
     */
    public final static int GROUP_VALIDATE_TYPE = 3;
    private static final int REQUEST_GROUP_NAME = 21;
    /**
     * Shared by the member picker and the settings screen, so both land in the same
     * onActivityResult branch, which reloads members on RESULT_OK.
     */
    private static final int REQUEST_SELECT_MEMBER = 22;

    protected TextView titleView;
    protected Button editButton;
    protected Button rightButton;
    protected ListView listView;
    protected GroupInfoHeaderView headerView;
    protected GroupInfoFooterView footerView;
    protected GroupMemberAdapter2 memberAdapter;
    /**
     * Null when ChatGroupHelper has no group for imGroupName; the header, add-member and leave
     * paths check for this before using it.
     */
    protected EMGroup group;
    /**
     * Set by updateHeader by comparing the group owner with the current uid; leaveGroup reads it
     * to choose dismissing over leaving.
     */
    protected boolean isOwner = false;

    /**
     * Despite its name this holds the group id: it is passed as the id to group lookups and
     * Hyphenate calls.
     */
    private String imGroupName;
    private View loadingView;
    private TextView loadingText;
    /**
     * Rows of four cells backing memberAdapter; loadMembers clears and refills this same list,
     * then notifies the adapter.
     */
    private List<GroupMember[]> memberRows = new ArrayList<GroupMember[]>();
    private ContactPersonInfoDao contactPersonStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_group_detail);
        contactPersonStore = ContactPersonInfoDao.getInstance(this);

        titleView = (TextView) findViewById(R.id.tvTitle);
        editButton = (Button) findViewById(R.id.btnEdit);
        rightButton = (Button) findViewById(R.id.btnRight);
        listView = (ListView) findViewById(R.id.lvGroupUser);
        loadingView = findViewById(R.id.viewLoading);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imGroupName = getIntent().getStringExtra("imGroupName");
        group = ChatGroupHelper.getGroupById(imGroupName);
        if (group != null) {
            titleView.setText(group.getGroupName());
        }
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group != null) {
                    onGroupNameClick(group);
                }
            }
        });

        // The adapter is built before updateHeader so the header is added to the ListView before
        // setAdapter, which older Android versions require.
        memberAdapter = new GroupMemberAdapter2(this, memberRows);
        memberAdapter.setListener(this);
        updateHeader();
        listView.setAdapter(memberAdapter);
        // Passing true asks the server for every member, including those already in the local
        // contact store.
        loadMembers(true);
    }

    /** Adds the header on first use and fills it from the group. */
    protected void updateHeader() {
        if (group != null) {
            // Recomputed on each header refresh, because leaveGroup relies on it.
            isOwner = group.getOwner().equals(ApiUrls.getUid(this));
            if (headerView == null) {
                headerView = new GroupInfoHeaderView(this);
                // Added only once; later calls just refill the existing header.
                listView.addHeaderView(headerView);
            }
            headerView.setGroupInfoHeaderListener(this);
            headerView.setGroupData(group);
            titleView.setText(group.getGroupName());
        }
    }

    /**
     * Reads the group's members again and lays them out four to a row, the owner first and an
     * add cell last; with requirePersonInfo, members are looked up on the server as well.
     */
    protected void loadMembers(boolean requirePersonInfo) {
        // Re-reads the group instead of using the field, so the list reflects whatever
        // ChatGroupHelper now holds.
        group = ChatGroupHelper.getGroupById(imGroupName);
        if (group == null) {
            return;
        }
        List<GroupMember> members = new ArrayList<GroupMember>();
        List<String> reqUids = new ArrayList<String>();
        for (String uid : group.getMembers()) {
            GroupMember member = new GroupMember();
            member.setUid(uid);
            ContactPersonInfo personInfo = contactPersonStore.getPersonByUid(uid);
            if (personInfo != null) {
                member.setName(personInfo.getShowName(this));
                member.setNick(personInfo.getNick());
                member.setPic(personInfo.getPic());
                // Known members are requested only on the first, full load.
                if (requirePersonInfo) {
                    reqUids.add(uid);
                }
            } else {
                // Members missing from the local store are always requested.
                reqUids.add(uid);
            }
            // The owner goes to the front with manager level 5; everyone else keeps the group's
            // order.
            if (uid.equals(group.getOwner())) {
                member.setManager(5);
                members.add(0, member);
            } else {
                members.add(member);
            }
        }
        if (headerView != null) {
            // Counted before the add cell is appended, so it shows only real members.
            headerView.memberCountView.setText("" + members.size());
        }
        // An empty GroupMember serves as the trailing add cell.
        members.add(new GroupMember());

        memberRows.clear();
        GroupMember[] row = null;
        // Example: 5 members plus the add cell give 6 items; indexes 0 to 3 fill the first row,
        // and 4 and 5 fill the second, whose last two slots stay null.
        for (int i = 0; i < members.size(); ++i) {
            if (i % 4 == 0) {
                row = new GroupMember[4];
                memberRows.add(row);
            }
            row[i % 4] = members.get(i);
        }
        memberAdapter.notifyDataSetChanged();

        if (!reqUids.isEmpty()) {
            PersonInfoLoader.getInstance(this).loadPersons(reqUids, new TaskCallback2() {
                @Override
                public void onPostExecute(Object result) {
                    // The load can finish after the screen has closed; in that case nothing is
                    // rebuilt.
                    if (ActivityUtils.isActivityDestroyed(ConversationGroupDetailActivity.this)) {
                        return;
                    }
                    // Reloads with false, so only members still missing from the store are
                    // requested again.
                    loadMembers(false);
                }
            });
        }
    }

    /** Asks for confirmation, then dismisses the group (its owner) or leaves it. */
    protected void leaveGroup() {
        if (group == null) {
            return;
        }
        // Captured as final for the callback, so the action matches what the dialog asked.
        final boolean dismiss = isOwner;
        Dialog dialog = new CustomerDialog(this)
                .setMessage(dismiss ? "您确定要解散该群组？" : "您确定要退出该群组？")
                .setCancelButton("取消", null)
                .setOkButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        runGroupTask(new GroupTask() {
                            @Override
                            public void run() throws HyphenateException {
                                if (dismiss) {
                                    EMClient.getInstance().groupManager().destroyGroup(group.getGroupId());
                                } else {
                                    EMClient.getInstance().groupManager().leaveGroup(group.getGroupId());
                                }
                            }

                            @Override
                            public void onDone() {
                                // Result 2 marks that the user left or dismissed the group, unlike
                                // the result 1 set after edits.
                                setResult(2);
                                finish();
                            }
                        });
                    }
                });
        dialog.show();
        DialogManager.getInstance().addDialog(dialog);
    }

    /**
     * Work for runGroupTask: run is called off the UI thread and may throw; onDone runs on the UI
     * thread only after run succeeds.
     */
    private interface GroupTask {
        void run() throws HyphenateException;

        void onDone();
    }

    /**
     * Shows the loading overlay, runs task.run in the background and hides the overlay afterwards.
     * A HyphenateException turns into false, which shows a failure toast instead of calling
     * onDone.
     */
    private void runGroupTask(final GroupTask task) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
                loadingText.setText("请稍后...");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    task.run();
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    task.onDone();
                } else {
                    ToastUtils.showMessage(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }
        }.execute();
    }

    @Override
    public void onGroupNameClick(EMGroup group) {
        Intent intent = new Intent(this, GroupNameEditActivity.class);
        // Sends both the id and the current name; when data comes back, onActivityResult re-reads
        // the group.
        intent.putExtra("imGroupId", group.getGroupId());
        intent.putExtra("imGroupName", group.getGroupName());
        startActivityForResult(intent, REQUEST_GROUP_NAME);
    }

    @Override
    public void onGroupSettingClick() {
        Intent intent = new Intent(this, GroupSettingFragment.class);
        // imGroupName holds the group id, which is why it is sent under the imGroupId key.
        intent.putExtra("imGroupId", imGroupName);
        // Uses REQUEST_SELECT_MEMBER, so an OK result reloads the members rather than the header.
        startFragmentForResult(intent, REQUEST_SELECT_MEMBER);
    }

    @Override
    public void onShowAllToggle() {
    }

    @Override
    public void onAddMemberClick() {
        onAddMember();
    }

    @Override
    public void onSwitchChanged() {
    }

    @Override
    public void onAddMember() {
        if (group == null) {
            return;
        }
        Intent intent = new Intent(this, SelPersonActivity.class);
        intent.putExtra(Constants.EXTRA_FROM, Constants.CODE_4);
        intent.putExtra("imGroupId", group.getGroupId());
        intent.putExtra("selectedItems", new SelPersonInfo());
        startActivityForResult(intent, REQUEST_SELECT_MEMBER);
    }

    @Override
    public void onAddFriend(String uid) {
        ValidateFriendActivity.startByFriendId(this, GROUP_VALIDATE_TYPE, uid, false);
    }

    @Override
    public void onMemberLongClick(String uid, long id) {
    }

    @Override
    public void onRemoveMember(final String uid, int maxMember, int updateMaxMember) {
        runGroupTask(new GroupTask() {
            @Override
            public void run() throws HyphenateException {
                // Both calls run inside the background task; a failure in either one shows the
                // failure toast and skips the reload.
                EMClient.getInstance().groupManager().removeUserFromGroup(imGroupName, uid);
                // Fetches the group again after the removal and saves it through ChatGroupHelper
                // before onDone reloads the member list.
                ChatGroupHelper.saveGroup(ChatGroupHelper.fetchGroupById(imGroupName));
            }

            @Override
            public void onDone() {
                loadMembers(false);
            }
        });
    }

    @Override
    public void onMemberListChanged() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A rename counts whenever data comes back, whatever the result code; the group is re-read
        // because its name may have changed.
        if (requestCode == REQUEST_GROUP_NAME && data != null) {
            group = ChatGroupHelper.getGroupById(imGroupName);
            updateHeader();
            // Result 1 tells the caller that the group changed.
            setResult(1, null);
        } else if (requestCode == REQUEST_SELECT_MEMBER && resultCode == RESULT_OK) {
            // Reloads with false, so only members missing from the local store are fetched.
            loadMembers(false);
            setResult(1, null);
        }
    }
}
