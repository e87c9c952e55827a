/*
 * Batch-edit screen for followed contacts: person groups are listed first and can be dragged into
 * a new order, then friends follow and can be tapped to select them for moving to a group.
 * onAttach stores the activity, onCreateView finds the views, and onActivityCreated reads the
 * arguments, builds the shared displayItems list, binds the adapter and loads data. Every change
 * (load, flower counts, drag) rebuilds displayItems as groups then friends and notifies the
 * adapter. The confirm button saves the group order through ContactManager, and the move button
 * opens MovePersonToPersonGroupActivity, whose OK result is passed back and closes the screen.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.contacts.ContactFlowerLoader;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.note.ui.ContactListAdapter;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.gartetor.util.ToastUtils;
import com.gartetor.util.ActivityUtils;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionEditFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DragSortListView.DropListener {

    private static final int REQUEST_EDIT = 662;
    public static final int REQUEST_MOVE = 1001;
    private FragmentActivity activity;
    private Button leftButton;
    private Button rightButton;
    private DragSortListView listView;
    private TextView moveButton;
    private View editPanel;
    private ContactManager contactRepository;
    private RelativeLayout headerLayout;
    /**
     * The list handed to the adapter; it is always rebuilt as groups (unless personKey is 8)
     * followed by friends, an order drop relies on.
     */
    private ArrayList<Parcelable> displayItems;
    /**
     * Read from the "Sort_Key" argument and passed to the adapter constructor.
     */
    private int sortKey = 0;
    private TextView titleView;
    private TextView tipView;
    private View editContainer;
    /**
     * Persons tapped for moving; shared with the adapter through setPersons so rows show them
     * checked, and sent to the move screen.
     */
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    private View waitView;
    private View waitOverlay;

    protected List<ContactPersonInfo> friendList;
    protected List<PersonGroup> groupList;
    private List<FriendFlowerData> flowerData = new ArrayList<>();
    private ContactListAdapter friendAdapter;
    /**
     * From the "person_key" argument; value 8 hides the header and leaves groups out of the list.
     */
    private int personKey = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = this.getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_attention_edit, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters here: the adapter must exist before refreshList, because loadGroups and
        // loadFriends call notifyDataSetChanged on it.
        contactRepository = ContactManager.getInstance(activity);

        displayItems = new ArrayList<>();
        friendList = new ArrayList<>();
        groupList = new ArrayList<>();
        Bundle bundle = getArguments();
        sortKey = bundle.getInt("Sort_Key", 0);
        personKey = bundle.getInt("person_key", 0);
        friendAdapter = new ContactListAdapter(activity, sortKey);
        friendAdapter.setItems(displayItems);
        friendAdapter.setPersons(selectedPersons);
        listView.setAdapter(friendAdapter);
        this.refreshList();
        this.updateMoveButton();
    }

    private void refreshList() {
        // Cleared once here; loadGroups then loadFriends append in that order, so groups always
        // come before friends.
        displayItems.clear();


        //数据请求
        if (personKey != 8) {
            loadGroups();
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        loadFriends();
    }

    private void loadGroups() {
        groupList.clear();
        // groupList is replaced by a copy of the shared list from ContactManager, so the clear()
        // above empties the old list, not this one. drop() later reorders only this copy.
        groupList = new ArrayList<>(ContactManager.getPersonGroups());
        displayItems.addAll(groupList);
        friendAdapter.notifyDataSetChanged();
    }

    protected void loadFriends() {
        // Friends come from getPersons(1), minus those in the persons cache, and then get flower
        // counts fetched in the background.
        friendList.clear();
        friendList.addAll(contactRepository.getPersons(1));
        removeMovedFriends();
        loadFlowerCounts(friendList);
        displayItems.addAll(friendList);
        friendAdapter.notifyDataSetChanged();
    }


    /**
     * For each friend, the first cached person with the same puid is removed from the cache list
     * and the friend from friendList; i is stepped back so the element that slid into the freed
     * slot is still checked. E.g. friends [A, B] with cache [A] leave friends [B] and the cache
     * empty.
     */
    private void removeMovedFriends() {
        List<ContactPersonInfo> contacts = ContactManager.getPersonsCache();
        // Nothing to match when either list is null or empty.
        if (contacts == null || contacts.size() <= 0 || friendList == null || friendList.size() <= 0) {
            return;
        }
        for (int i = 0; i < friendList.size(); i++) {
            ContactPersonInfo personInfo = friendList.get(i);
            String puid = personInfo.getPuid();
            for (int c = 0; c < contacts.size(); c++) {
                if (TextUtils.equals(puid, contacts.get(c).getPuid())) {
                    contacts.remove(c);
                    friendList.remove(personInfo);
                    i--;
                    break;
                }
            }
        }
    }

    /**
     * Requests flower counts only for persons without them; a copy is filtered so the given list
     * is untouched, and i is stepped back after each removal so no entry is skipped.
     */
    protected void loadFlowerCounts(List<ContactPersonInfo> list) {//加载花朵数
        List<ContactPersonInfo> personList = new ArrayList<>(list);
        for (int i = 0; i < personList.size(); i++) {
            ContactPersonInfo personInfo = personList.get(i);
            if (personInfo.getUserFlowerData() != null) {//已存在花朵数，不重复请求
                personList.remove(i);
                i--;
            }
        }
        // When every person already has a count, no request is made and flowerData is kept as is.
        if (personList.isEmpty()) {
            return;
        }
        flowerData.clear();
        ContactFlowerLoader flowerLoader = new ContactFlowerLoader(activity);
        flowerLoader.setPersons(personList);
        flowerLoader.load(new TaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateProgress(Object task) {

            }

            @Override
            public void onPostExecute(Object task) {
                // The result is dropped once the activity is finishing, so no view is touched
                // after the screen closes.
                if (ActivityUtils.isFinishing(getActivity())) {
                    return;
                }
                if (task != null) {
                    TDataList<FriendFlowerData> result = (TDataList<FriendFlowerData>) task;
                    if (result.getData() != null) {
                        TList<FriendFlowerData> list = result.getData();
                        if (list.getList() != null) {
                            flowerData.addAll(list.getList());
                            loadFlowerData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Counts are attached on a background thread over a snapshot of friendList; the list is
     * rebuilt and redrawn on the UI thread once that finishes.
     */
    private void loadFlowerData() {
        if (friendList != null) {
            final List<ContactPersonInfo> friends = new ArrayList<>(friendList);
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    for (ContactPersonInfo friend : friends) {
                        if (friend.getUserFlowerData() != null) {//已存在花朵数，不重复设置
                            continue;
                        }
                        attachFlowerData(friend);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    displayItems.clear();

                    if (personKey != 8) {
                        displayItems.addAll(groupList);
                    }
                    displayItems.addAll(friendList);
                    friendAdapter.notifyDataSetChanged();
                }
            }.execute();
        }
    }

    /**
     * Gives the person the count from the first flowerData entry with the same uid; null entries
     * are skipped, and a person with no match keeps no count.
     */
    private void attachFlowerData(ContactPersonInfo person) {
        List<FriendFlowerData> dataList = new ArrayList<>(flowerData);
        for (FriendFlowerData data : dataList) {
            if (data == null) {
                continue;
            }
            String uid = data.getUid();
            if (uid.equals(person.getUid())) {
                person.setUserFlowerData(data.getCount());
                break;
            }
        }
    }

    private void initViews(View rootView) {
        listView = (DragSortListView) rootView.findViewById(R.id.listView);

        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.header);

        // The confirm button stays hidden and unclickable until the first successful drag in drop.
        rightButton.setText("确定");
        rightButton.setTextColor(getResources().getColor(R.color.gray_color));
        rightButton.setClickable(false);
        rightButton.setFocusable(false);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);

        waitView = rootView.findViewById(R.id.vsWait);

        editContainer = rootView.findViewById(R.id.edit_container);
        moveButton = (TextView) rootView.findViewById(R.id.tvMove);

        // Both wait fields point at the same vsWait view; waitOverlay is the one shown while the
        // group order is saved.
        waitOverlay = rootView.findViewById(R.id.vsWait);

        titleView.setText(getString(R.string.batch_editing));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);

        //初始化listview
        listView.setDragEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setDropListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            activity.finish();
        } else if (v == rightButton) {
            // Groups are collected in their current on-screen order, which is the order that gets
            // saved.
            List<PersonGroup> groups = new ArrayList<>();
            for (Object obj : displayItems) {
                if (obj != null && obj instanceof PersonGroup) {
                    groups.add((PersonGroup) obj);
                }
            }
            saveGroupOrder(groups);
        } else if (v == moveButton) {
            openMoveActivity();
        }
    }

    private void saveGroupOrder(List<PersonGroup> groups) {
        contactRepository.updateGroupOrder(groups, new TaskCallback() {
            @Override
            public void onPreExecute() {
                // The overlay covers the screen until the save finishes.
                waitOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object task) {

            }

            @Override
            public void onPostExecute(Object task) {
                waitOverlay.setVisibility(View.GONE);
                // The screen closes in every outcome: a null result and failure after a toast, and
                // success.
                if (task == null) {
                    ToastUtils.showText(activity, "排序失败!");
                    activity.finish();
                    return;
                }
                TData result = (TData) task;
                if (result.getResult() == 1) {
                    activity.finish();
                } else {
                    String errorMessage = result.getErrorMsg();
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = "排序失败!";
                    }
                    ToastUtils.showText(activity, errorMessage);
                    activity.finish();
                }
            }
        });
    }

    private void openMoveActivity() {
        // With nothing selected only a toast is shown; otherwise the selection goes to the move
        // screen under "list_person".
        if (selectedPersons.isEmpty()) {
            ToastUtils.showText(activity, "请选择要分组的人员");
        } else {
            Intent intent = new Intent(getActivity(), MovePersonToPersonGroupActivity.class);
            intent.putParcelableArrayListExtra("list_person", selectedPersons);
            // Started through the hosting activity with REQUEST_MOVE.
            getActivity().startActivityForResult(intent, REQUEST_MOVE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        // Taps on groups are ignored; a tapped person is added, or removed if already selected,
        // and the move button and check marks are refreshed.
        if (!(object instanceof PersonGroup)) {//人员选择
            ContactPersonInfo person = (ContactPersonInfo) object;
            if (selectedPersons.contains(person)) {
                selectedPersons.remove(person);
            } else {
                selectedPersons.add(person);
            }
            updateMoveButton();
            friendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The move button is made unclickable and greyed out while the selection is empty.
     */
    private void updateMoveButton() {
        if (selectedPersons.isEmpty()) {
            moveButton.setClickable(false);
            moveButton.setTextColor(Color.parseColor("#666666"));
            moveButton.setBackgroundColor(Color.parseColor("#F9F9F9"));
        } else {
            moveButton.setClickable(true);
            moveButton.setTextColor(Color.WHITE);
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
        }
    }

    /**
     * Only group-on-group drags are applied. Because groups lead displayItems, from and to index
     * groupList directly; e.g. groups [G0, G1, G2] with drop(0, 2) become [G1, G2, G0]. The first
     * accepted drag reveals and enables the confirm button.
     */
    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        Parcelable item = displayItems.get(from);
        Parcelable target = displayItems.get(to);
        // Persons cannot be dragged, and a group cannot be dropped onto a person's slot; both
        // cases show a toast and change nothing.
        if (item instanceof ContactPersonInfo) {
            ToastUtils.showText(activity, "人员不可手动排序哦");
            return;
        }

        if (target instanceof ContactPersonInfo) {
            ToastUtils.showText(activity, "小组不可与人员混排哦");
            return;
        }

        PersonGroup replacePerson = groupList.remove(from);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        rightButton.setClickable(true);
        rightButton.setFocusable(true);

        groupList.add(to, replacePerson);

        displayItems.clear();

        if (personKey != 8) {
            displayItems.addAll(groupList);
        }
        displayItems.addAll(friendList);
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled the same way: an OK result is passed to the hosting
        // activity, which then closes; other results leave the screen open.
        if (requestCode == REQUEST_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_MOVE) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        }
    }

}
