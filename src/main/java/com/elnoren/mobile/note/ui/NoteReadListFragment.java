/*
 * Shows the paged list of users who read a note, titled with the read count. BaseDataListFragment
 * fetches pages from buildUrl into dataList and shows them through a NoteFriendAdapter. After
 * setup and each completed load, loadFlowerData requests flower counts for people without them and
 * attention states, redrawing rows on each answer. ContactSlot events while the fragment is
 * started and an OK result from ValidateFriendActivity also redraw the rows.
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

public class NoteReadListFragment extends BaseDataListFragment<ContactPersonInfo>
        implements ContactListAdapter.OnPersonActionListener {

    /**
     * Matched in onActivityResult, so only ValidateFriendActivity results started from this list
     * redraw it.
     */
    private static final int REQUEST_CODE = 0xFE33;

    private String noteId;
    private int readCount;

    private ContactFlowerLoader contactLoader;
    private AttentionManager contactHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read before super.onActivityCreated so they are already set for any
        // override that super reaches.
        noteId = getArguments().getString("noteId");
        readCount = getArguments().getInt("readCount");
        super.onActivityCreated(savedInstanceState);
        updateReadHeader();
        contactLoader = new ContactFlowerLoader(activity);
        contactHelper = new AttentionManager(activity);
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

    private void updateReadHeader() {
        titleBar.titleText.setText(readCount + "人读过这个笔记");
    }

    @Override
    protected String buildUrl(int page, int size) {
        return ApiUrls.getReadUsersUrl(activity, noteId, page, size);
    }

    @Override
    protected Class<ContactPersonInfo> getDataClass() {
        return ContactPersonInfo.class;
    }

    @Override
    protected BaseAdapter createAdapter() {
        NoteFriendAdapter adapter = new NoteFriendAdapter(activity, dataList);
        adapter.setActionListener(this);
        adapter.setAttentionHelper(contactHelper);
        return adapter;
    }

    @Override
    protected void onLoadComplete() {
        // The server's totalCount replaces the "readCount" argument after every load.
        readCount = totalCount;
        updateReadHeader();
        // Repeated after each load so that people on newly loaded pages are covered.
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
                // Any level of the reply may be null; data is applied only when a list is present.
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
        // Reads a copy of dataList and keeps only people whose flower data is still null.
        List<ContactPersonInfo> persons = new ArrayList<>(dataList);
        for (ContactPersonInfo person : persons) {
            if (person.getUserFlowerData() == null) {
                contactPersons.add(person);
            }
        }
        return contactPersons;
    }

    private void applyFlowerData(List<FriendFlowerData> list) {
        List<ContactPersonInfo> persons = new ArrayList<>(dataList);
        for (FriendFlowerData data : list) {
            for (ContactPersonInfo person : persons) {
                // An entry's uid or puid counts only when it is non-empty, so an entry with an
                // empty uid can match by puid alone. The first matching person takes the entry's
                // count and the break ends the search; no puid is copied over.
                if ((!StringUtils3.isEmpty(data.getUid()) && StringUtils3.isEqual(person.getUid(), data.getUid())) ||
                        (!StringUtils3.isEmpty(data.getPuid()) && StringUtils3.isEqual(person.getPuid(), data.getPuid()))) {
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
