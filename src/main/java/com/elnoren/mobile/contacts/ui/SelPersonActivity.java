/*
 * Lets the user tick friends in a multiple-choice ListView and turns the ticks into chat-group
 * membership. onCreate reads the extras and, if ContactManager has not loaded the friends yet,
 * waits for them before loadPersons builds persons together with a parallel list of display names,
 * so list position i is always persons.get(i). On confirm, getCheckedPersons maps the ticked
 * positions back to persons. Then addToGroup (an existing imGroupId, through GroupMemberAdder) or
 * createGroup (a new Hyphenate group made on a background thread) runs. Both end in onGroupSaved,
 * which finishes with RESULT_OK only when the TData result is 1.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.manager.ChatGroupHelper;
import com.elnoren.mobile.chat.manager.GroupMemberAdder;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.contacts.widget.NoDataTipView;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TData;
import com.gartetor.util.ToastUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人: picks persons among the friends to chat with together.
 * <p>
 * With the extra "imGroupId" the persons picked are added to that chat group; otherwise a new chat
 * group is made of the persons in "selectedItems" (a SelPersonInfo) and those picked. The result is
 * RESULT_OK once the group is saved.
 */
public class SelPersonActivity extends BaseActivity2 implements View.OnClickListener {

    private Button btnLeft;
    private Button btnRight;
    private ListView listView;
    private View pbWait;
    private TextView tvLoading;
    private NoDataTipView vgTip;

    /**
     * When non-empty, the picks are added to this group and its current members are left out of
     * the list.
     */
    private String imGroupId;
    /**
     * Never null after onCreate; its list_person are left out of the list and are put first in a
     * newly created group.
     */
    private SelPersonInfo selPersonInfo;
    /**
     * Kept in the same order as the adapter's names, so a checked position maps directly to a
     * person.
     */
    private final List<ContactPersonInfo> persons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_friend_to_group);
        imGroupId = getIntent().getStringExtra("imGroupId");
        selPersonInfo = getIntent().getParcelableExtra("selectedItems");
        // A missing extra becomes an empty SelPersonInfo, so loadPersons and createGroup can
        // always iterate list_person.
        if (selPersonInfo == null) {
            selPersonInfo = new SelPersonInfo();
        }

        ((TextView) findViewById(R.id.tvTitle)).setText("选择联系人");
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.ok);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        findViewById(R.id.btnAllSel).setVisibility(View.GONE);
        pbWait = findViewById(R.id.pbWait);
        pbWait.setVisibility(View.GONE);
        tvLoading = (TextView) findViewById(R.id.tvLoading);
        vgTip = (NoDataTipView) findViewById(R.id.vg_no_list_tip);
        vgTip.setTipText("没有数据");
        listView = (ListView) findViewById(R.id.lv_myfriends);
        // Multiple-choice mode makes the ListView record ticks, which getCheckedItemPositions
        // reads on confirm.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // When the friends are not loaded yet, the list is built in the load callback; otherwise
        // it is built at once.
        if (!ContactManager.isFriendsLoaded()) {
            pbWait.setVisibility(View.VISIBLE); // the friends are asked for: no 没有数据 before they come
            vgTip.setVisibility(View.GONE);
            ContactManager.getInstance(this).loadFriends(new TaskCallback2() {
                @Override
                public void onPostExecute(Object result) {
                    // The spinner is hidden before the list is built, whatever the load returned.
                    pbWait.setVisibility(View.GONE);
                    loadPersons();
                }
            });
        } else {
            loadPersons();
        }
    }

    /**
     * The friends, less those already chosen and, for an existing group, its members.
     */
    private void loadPersons() {
        // Uids to skip. Each friend that is listed is also added here, so a uid found in both
        // lists shows only once: a uid in list 1 and in list 0 is listed from list 1 and skipped
        // from list 0.
        List<String> excluded = new ArrayList<>();
        for (ContactPersonInfo person : selPersonInfo.list_person) {
            excluded.add(person.getUid());
        }
        // With no group, or a group ChatGroupHelper does not know, only the persons already chosen
        // are excluded.
        if (!TextUtils.isEmpty(imGroupId)) {
            EMGroup group = ChatGroupHelper.getGroupById(imGroupId);
            if (group != null) {
                excluded.addAll(group.getMembers());
            }
        }
        ContactManager contactManager = ContactManager.getInstance(this);
        // List 1 comes before list 0, and that sets the order of the rows.
        List<ContactPersonInfo> friends = new ArrayList<>(contactManager.getPersons(1));
        friends.addAll(contactManager.getPersons(0));
        persons.clear();
        List<String> names = new ArrayList<>();
        for (ContactPersonInfo person : friends) {
            // Persons without a uid are skipped, because group members are passed on by uid.
            if (TextUtils.isEmpty(person.getUid()) || excluded.contains(person.getUid())) {
                continue;
            }
            excluded.add(person.getUid());
            persons.add(person);
            names.add(person.getShowName(this));
        }
        // A new adapter over names replaces any earlier one, so a second call rebuilds the rows
        // along with persons.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // The 没有数据 tip shows when every friend was excluded or there are none.
        vgTip.setVisibility(persons.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private List<ContactPersonInfo> getCheckedPersons() {
        List<ContactPersonInfo> checked = new ArrayList<>();
        // Can be null when the list keeps no choices, so it is checked inside the loop.
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        // The loop walks persons rather than the sparse array, so the result keeps list order; a
        // row ticked and then unticked returns false from get(i) and is skipped.
        for (int i = 0; i < persons.size(); i++) {
            if (positions != null && positions.get(i)) {
                checked.add(persons.get(i));
            }
        }
        return checked;
    }

    @Override
    public void onClick(View v) {
        if (v == btnLeft) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == btnRight) {
            List<ContactPersonInfo> checked = getCheckedPersons();
            // Nothing is sent when no one is ticked; only a toast is shown.
            if (checked.isEmpty()) {
                ToastUtils.showText(this, "请选择联系人");
                return;
            }
            // The spinner shows and confirm is disabled until onGroupSaved, so a second tap cannot
            // send the request twice.
            pbWait.setVisibility(View.VISIBLE);
            btnRight.setEnabled(false);
            if (!TextUtils.isEmpty(imGroupId)) {
                addToGroup(checked);
            } else {
                createGroup(checked);
            }
        }
    }

    private void addToGroup(List<ContactPersonInfo> checked) {
        // Only the new picks go to GroupMemberAdder; the persons in selectedItems are not added to
        // an existing group.
        SelPersonInfo picked = new SelPersonInfo();
        picked.list_person.addAll(checked);
        new GroupMemberAdder(this, picked, new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                // The result is cast to TData and handed on; onGroupSaved also handles null.
                onGroupSaved((TData) result);
            }
        }).addToGroup(imGroupId);
    }

    /**
     * Makes a new chat group of the persons already chosen and those picked, named after them.
     */
    private void createGroup(List<ContactPersonInfo> checked) {
        // The persons already chosen come first, then the picks. The group name joins their show
        // names with "、", so members Li and Wang give "Li、Wang".
        final List<ContactPersonInfo> members = new ArrayList<>(selPersonInfo.list_person);
        members.addAll(checked);
        new AsyncTask<Void, Void, TData<EMGroup>>() {
            @Override
            protected TData<EMGroup> doInBackground(Void... params) {
                TData<EMGroup> result = new TData<>();
                // uids and the name are built in the same pass, so both follow the member order.
                String[] uids = new String[members.size()];
                StringBuilder name = new StringBuilder();
                for (int i = 0; i < members.size(); i++) {
                    uids[i] = members.get(i).getUid();
                    if (name.length() > 0) {
                        name.append("、");
                    }
                    name.append(members.get(i).getShowName());
                }
                try {
                    // A blocking call, made here off the UI thread, with an empty description and
                    // reason and default group options.
                    EMGroup group = EMClient.getInstance().groupManager().createGroup(name.toString(), "", uids, "",
                            new EMGroupManager.EMGroupOptions());
                    // The group is stored locally only after the create call succeeded.
                    ChatGroupHelper.saveGroup(group);
                    // 1 marks success for onGroupSaved; the catch sets 0 and keeps the exception
                    // message.
                    result.setResult(1);
                    result.setData(group);
                } catch (HyphenateException e) {
                    result.setResult(0);
                    result.setErrorMsg(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(TData<EMGroup> result) {
                // Runs on the UI thread, where the views can be changed.
                onGroupSaved(result);
            }
        }.execute();
    }

    /**
     * The waiting state is undone on both success and failure, so after a failure the user can
     * confirm again.
     */
    private void onGroupSaved(TData result) {
        pbWait.setVisibility(View.GONE);
        btnRight.setEnabled(true);
        if (result != null && result.getResult() == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            String msg = result == null ? null : result.getErrorMsg();
            // When there is no result or no message, the text 操作失败 is shown instead.
            ToastUtils.showText(this, TextUtils.isEmpty(msg) ? "操作失败" : msg);
        }
    }
}
