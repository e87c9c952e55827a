/*
 * Builds a flat list of group headers and persons from ContactManager, then lets the user browse
 * it or, in choice mode, toggle persons into a selection that is returned to the calling activity.
 * onActivityCreated hands the adapter the items and selectedPersons lists and fills items from
 * what the manager already holds. onResume reloads groups, then friends, and rebuilds items.
 * refreshItems and onItemClick change those lists in place and then call notifyDataSetChanged.
 * onClick finishes the activity with or without the selection.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.contacts.widget.NoDataTipView;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ui.ContactListAdapter;
import com.gartetor.task.TaskCallback2;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的分组 (a fragment, opened in FragmentContainerActivity): the groups of the follow list, each
 * followed by its persons, then the persons in no group. With the argument "choiceModel" persons
 * are picked by tapping them and the right button hands them back in the result's "selectedItems";
 * without it a tapped person's page opens.
 * The groups and persons are reloaded from the server when the screen opens and is shown again.
 */
public class ContactPickerActivity extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button btnLeft;
    private Button btnRight;
    private ListView listView;
    private View pbWait;
    private NoDataTipView vgTip;
    private ContactListAdapter adapter;
    private ContactManager contactManager;
    private boolean choiceModel;
    /**
     * Group headers and persons mixed in display order. The field is final and cleared and
     * refilled in place, so the list object given to the adapter stays the same.
     */
    private final ArrayList<Parcelable> items = new ArrayList<>();
    /**
     * Persons picked in choice mode, toggled by uid. It survives reloads because refreshItems
     * clears only items.
     */
    private final ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_move_friend_to_group, container, false);
        btnLeft = (Button) view.findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
        btnRight = (Button) view.findViewById(R.id.btnRight);
        btnRight.setText(R.string.ok);
        btnRight.setOnClickListener(this);
        view.findViewById(R.id.btnAllSel).setVisibility(View.GONE);
        pbWait = view.findViewById(R.id.pbWait);
        vgTip = (NoDataTipView) view.findViewById(R.id.vg_no_list_tip);
        vgTip.setTipText("没有数据");
        listView = (ListView) view.findViewById(R.id.lv_myfriends);
        listView.setOnItemClickListener(this);

        Bundle args = getArguments();
        String title = args == null ? null : args.getString("title");
        // Missing arguments mean browse mode and the default title.
        choiceModel = args != null && args.getBoolean("choiceModel", false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(TextUtils.isEmpty(title)
                ? getString(R.string.pcenter_message_my_Persongroup) : title);
        btnRight.setVisibility(choiceModel ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contactManager = ContactManager.getInstance(getActivity());
        adapter = new ContactListAdapter(getActivity());
        adapter.setItems(items);
        adapter.setPersons(selectedPersons);
        listView.setAdapter(adapter);
        // Shows whatever the manager already holds before onResume's reload answers.
        refreshItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // also on the way back from a person's page, where the friend may have been removed
        pbWait.setVisibility(View.VISIBLE);
        vgTip.setVisibility(View.GONE); // the list may fill as it loads; an empty answer says 没有数据 again
        // Groups load first and friends only afterwards, so refreshItems sees both. If the
        // fragment has been detached at either step, the chain stops and no view is touched.
        contactManager.loadGroups(new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                if (getActivity() == null) {
                    return;
                }
                contactManager.loadFriends(new TaskCallback2() {
                    @Override
                    public void onPostExecute(Object result) {
                        if (getActivity() == null) {
                            return;
                        }
                        pbWait.setVisibility(View.GONE);
                        refreshItems();
                    }
                });
            }
        });
    }

    private void refreshItems() {
        items.clear();
        List<ContactPersonInfo> grouped = contactManager.getPersons(0);
        // Walks a copy of the shared group list. A person from getPersons(0) is placed under the
        // group whose id equals its gid; a person matching no group is left out. Example: groups A
        // (id 5) and B (id 7) with x (gid 7) and y (gid 5) give A, y, B, x, followed by the
        // getPersons(1) persons.
        for (PersonGroup group : new ArrayList<>(ContactManager.getPersonGroups())) {
            items.add(group);
            for (ContactPersonInfo person : grouped) {
                if (person.getGid() == group.getId()) {
                    items.add(person);
                }
            }
        }
        items.addAll(contactManager.getPersons(1));
        adapter.notifyDataSetChanged();
        // The tip shows only when there are neither headers nor persons.
        vgTip.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        // Taps on group headers are ignored.
        if (!(item instanceof ContactPersonInfo)) {
            return;
        }
        ContactPersonInfo person = (ContactPersonInfo) item;
        if (!choiceModel) {
            // browsing, as the directory's department lists: the person's page
            LoginInfoActivity.start(getActivity(), person.getUid(), person.getPuid());
            return;
        }
        // Picks are matched by uid rather than by object, so a reloaded person with an already
        // picked uid counts as picked. The loop does not stop at a match, so with duplicates the
        // last one found is removed.
        ContactPersonInfo selected = null;
        for (ContactPersonInfo p : selectedPersons) {
            if (TextUtils.equals(p.getUid(), person.getUid())) {
                selected = p;
            }
        }
        // A second tap on the same person drops it from the selection again.
        if (selected != null) {
            selectedPersons.remove(selected);
        } else {
            selectedPersons.add(person);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == btnLeft) {
            // The left button cancels without returning a selection.
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else if (v == btnRight) {
            Intent data = new Intent();
            // The list is sent even when empty; the right button is visible only in choice mode.
            data.putParcelableArrayListExtra("selectedItems", selectedPersons);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}
