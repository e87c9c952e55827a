/*
 * Shows the paged list of users who praised a note, titled with the praise count.
 * BaseDataListFragment fetches pages from buildUrl into dataList and shows them through a
 * NoteFriendAdapter. After setup and after every completed load, loadFlowerData asks
 * ContactFlowerLoader for flower counts of people who have none yet and AttentionManager for
 * attention states; each answer redraws the rows. Rows also redraw on ContactSlot events while the
 * fragment is started and when ValidateFriendActivity returns OK.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.BaseDataListFragment;
import com.elnoren.mobile.contacts.ContactFlowerLoader;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.model.ContactSlot;
import com.elnoren.mobile.contacts.friend.AttentionManager;
import com.elnoren.mobile.contacts.ui.ContactListAdapter;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotePraiseListFragment extends BaseDataListFragment<NotePraiseUser>
        implements ContactListAdapter.OnPersonActionListener {

    /**
     * Matched in onActivityResult, so only ValidateFriendActivity results started from this list
     * redraw it.
     */
    private static final int REQUEST_CODE = 0xFE23;

    private String noteId;
    /**
     * Starts as the "praiseCount" argument and is replaced by the server's total after each load.
     */
    protected int praiseCount;

    private ContactFlowerLoader contactLoader;
    private AttentionManager contactHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read before super.onActivityCreated so they are already set for any
        // override that super reaches.
        noteId = getArguments().getString("noteId");
        praiseCount = getArguments().getInt("praiseCount");
        super.onActivityCreated(savedInstanceState);
        updatePraiseHeader();
        // Loader is created after super; the helper is created here unless createAdapter already
        // created it during super.
        contactLoader = new ContactFlowerLoader(activity);
        if (contactHelper == null) {
            contactHelper = new AttentionManager(activity);
        }
        loadFlowerData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so ContactSlot events posted while the
        // fragment is stopped do not redraw it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void updateFriendInfo(ContactSlot slot) {
        // Any ContactSlot event redraws every row; the slot itself is not read.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void updatePraiseHeader() {
        titleBar.titleText.setText(praiseCount + "人觉得这个笔记很赞");
    }

    @Override
    protected String buildUrl(int page, int size) {
        return ApiUrls.getPraiseUsersUrl(noteId + "", page, size);
    }

    @Override
    protected Class<NotePraiseUser> getDataClass() {
        return NotePraiseUser.class;
    }

    @Override
    protected BaseAdapter createAdapter() {
        NoteFriendAdapter adapter = new NoteFriendAdapter(activity, dataList);
        adapter.setActionListener(this);
        // Both creation points check for null, so the adapter and loadFlowerData share one
        // AttentionManager whichever point runs first.
        if (contactHelper == null) {
            contactHelper = new AttentionManager(activity);
        }
        adapter.setAttentionHelper(contactHelper);
        return adapter;
    }

    @Override
    protected void onLoadComplete() {
        // totalCount from the base list replaces the argument count, so the title follows the
        // server after every load.
        praiseCount = totalCount;
        updatePraiseHeader();
        // Runs after every load so that people on newly loaded pages get flower counts and
        // attention states too.
        loadFlowerData();
    }

    protected void loadFlowerData() {
        final List<ContactPersonInfo> persons = getUnflowerPersons();
        contactLoader.setPersons(persons);
        contactLoader.load(new TaskCallback2() {
            @Override
            public void onPostExecute(Object o) {
                // The answer can arrive after the screen has closed; it is dropped then.
                if (ActivityUtils.isFinishing(getActivity())) {
                    return;
                }
                // Any level of the reply may be null; data is applied and rows redrawn only when a
                // list is present.
                if (o != null) {
                    TDataList result = (TDataList) o;
                    if (result.getData() != null) {
                        TList<FriendFlowerData> flowerList = result.getData();
                        if (flowerList.getList() != null) {
                            applyFlowerData(flowerList.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        contactHelper.loadStates(persons, new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private List<ContactPersonInfo> getUnflowerPersons() {
        List<ContactPersonInfo> contactPersons = new ArrayList<>();
        // Reads a copy of the adapter's persons and keeps only those whose flower data is still
        // null, so repeated loads ask only about people not yet filled.
        List<ContactPersonInfo> persons = new ArrayList<>(((NoteFriendAdapter) adapter).getPersons());
        for (ContactPersonInfo person : persons) {
            if (person.getUserFlowerData() == null) {
                contactPersons.add(person);
            }
        }
        return contactPersons;
    }

    private void applyFlowerData(List<FriendFlowerData> list) {
        List<NotePraiseUser> persons = new ArrayList<>(dataList);
        // Each entry fills the first user with the same uid or the same puid, and the break stops
        // one entry from filling more than one user. Example: an entry with uid "7", puid "p7" and
        // count 3, matched by uid on a user without a puid, leaves that user with puid "p7" and
        // flower data 3.
        for (FriendFlowerData data : list) {
            for (NotePraiseUser person : persons) {
                if (StringUtils3.isEqual(person.getUid(), data.getUid()) ||
                        StringUtils3.isEqual(person.getPuid(), data.getPuid())) {
                    if (StringUtils3.isEmpty(person.getPuid())) {
                        person.setPuid(data.getPuid());
                    }
                    person.setUserFlowerData(data.getCount());
                    break;
                }
            }
        }
    }

    @Override
    public void onPersonAction(ContactPersonInfo person, boolean attention) {
        // The attention flag is passed inverted; the result returns under REQUEST_CODE.
        ValidateFriendActivity.startByIdAndPid(getActivity(), REQUEST_CODE, person.getUid(), person.getPuid(), !attention);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the AttentionManager before the base teardown.
        contactHelper.release();
        super.onDestroy();
    }
}
