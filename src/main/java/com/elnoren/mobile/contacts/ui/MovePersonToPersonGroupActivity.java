/*
 * Lets the user pick a target group for contacts passed in by the caller, then asks ContactManager
 * to either move them out of a source group or just add them to the target. onCreate reads the
 * group list and the intent extras, and findViews builds the list whose item taps choose between
 * the move path and the add path. Each path's callback closes the screen with RESULT_OK on success
 * or shows a toast. The title-bar menu can create a new group, which is appended to the same list
 * the adapter shows.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.contacts.widget.MenuPopup;
import com.elnoren.mobile.contacts.widget.NoDataTipView;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import java.util.ArrayList;
import java.util.List;

/***
 * 移动人员到分组
 */
public class MovePersonToPersonGroupActivity extends BaseActivity2 implements
        View.OnClickListener {

    public Button btnLeft, btnRight;
    public TextView tvTitle;
    public CheckBox btnAllSel;
    protected ListView listView;
    protected PersonGroupAdapter adapter;
    protected View pbWait;
    protected NoDataTipView vgTip;
    protected TextView tvLoading;

    private View titleBar;
    private Context activity;
    private ContactManager contactManager;
    /**
     * Backing list for the adapter: filled once in onCreate from ContactManager's groups and
     * extended in createGroup, which must call notifyDataSetChanged after adding.
     */
    private List<PersonGroup> personGroups = new ArrayList<PersonGroup>();
    /**
     * Contacts to move or add; replaced in onCreate by the intent's "list_person" extra.
     */
    private ArrayList<ContactPersonInfo> selPersons = new ArrayList<ContactPersonInfo>();
    /**
     * Group the contacts currently belong to. It stays null when the intent has no "personGroup"
     * extra, and that switches item taps from moving to adding.
     */
    private PersonGroup fromPersonGroup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactManager = ContactManager.getInstance(this);
        // addAll puts the elements into this activity's own list, so later additions in
        // createGroup change only this list and not the one ContactManager returned.
        personGroups.addAll(ContactManager.getPersonGroups());
        setContentView(R.layout.activity_move_friend_to_group);
        selPersons = getIntent().getParcelableArrayListExtra("list_person");
        PersonGroup group = getIntent().getParcelableExtra("personGroup");
        if (group != null) {
            // The parceled group is looked up again through ContactManager by its id converted to
            // a string, so fromPersonGroup comes from the manager's lookup rather than from the
            // parceled object.
            fromPersonGroup = contactManager.getPersonGroup(group.getId() + "");
        }
        // findViews must run after the extras are read, because it hands fromPersonGroup to the
        // adapter and the click listener reads it.
        findViews();
        // Used only by the toast in createGroup's callback.
        activity = this;
    }

    private void findViews() {
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
        btnAllSel = (CheckBox) findViewById(R.id.btnAllSel);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.home_menu_left, 0, 0, 0);
        btnRight.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listView = (ListView) findViewById(R.id.lv_myfriends);
        pbWait = this.findViewById(R.id.pbWait);
        vgTip = (NoDataTipView) findViewById(R.id.vg_no_list_tip);
        tvLoading = (TextView) findViewById(R.id.tvLoading);
        String title = getString(R.string.pcenter_notes_all_mygroup);
        tvTitle.setText(title);
        pbWait.setVisibility(View.GONE);
        titleBar = this.findViewById(R.id.viewTitleBar);
        adapter = new PersonGroupAdapter(personGroups, this);
        // Gives the adapter the source group, or null when the contacts came from no group.
        adapter.setSelectedGroup(fromPersonGroup);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With a source group the contacts are moved out of it, and tapping that same
                // group does nothing. Without one they are only added to the tapped group. A null
                // item is ignored.
                PersonGroup toPersonGroup = (PersonGroup) adapter.getItem(position);
                if (toPersonGroup != null) {
                    if (fromPersonGroup != null) {
                        if (fromPersonGroup.getId() == toPersonGroup.getId()) {
                            return;
                        }
                        movePersonsToGroup(toPersonGroup);
                    } else {
                        addPersonsToGroup(selPersons, toPersonGroup);
                    }
                }
            }
        });

    }

    private void addPersonsToGroup(List<ContactPersonInfo> persons,
                                   final PersonGroup toPersonGroup) {
        // Adds the persons to the target without removing them from any group; the empty first
        // argument is passed as it is. The callback shows the wait view with a message before the
        // request and hides it afterwards.
        contactManager.addPersonsToGroup("", toPersonGroup.getId() + "", persons,
                new TaskCallback() {
                    public void onUpdateProgress(Object param) {
                    }

                    public void onPreExecute() {
                        pbWait.setVisibility(View.VISIBLE);
                        tvLoading.setText("正在添加到分组，请稍等...");
                    }

                    public void onPostExecute(Object result) {
                        pbWait.setVisibility(View.GONE);
                        // A null result only hides the wait view, and the screen stays open.
                        if (result == null) {
                            return;
                        }

                        TDataList tresult = (TDataList) result;
                        // A result code of 1 counts as success: the caller gets RESULT_OK and the
                        // screen closes. Any other code toasts the returned message, or a default
                        // text when that message is empty.
                        if (tresult.getResult() == 1) {
                            MovePersonToPersonGroupActivity.this.setResult(RESULT_OK);
                            finish();
                        } else {
                            String msg = tresult.getErrorMsg();
                            if (StringUtils3.isEmpty(msg)) {
                                msg = tresult.getErrorMsg();
                            }
                            if (StringUtils3.isEmpty(msg)) {
                                msg = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                            }
                            ToastUtils.showToast(MovePersonToPersonGroupActivity.this, msg);
                        }

                    }
                });
    }

    private void movePersonsToGroup(final PersonGroup toPersonGroup) {
        // Sends both group ids as strings. It is only reached when fromPersonGroup is non-null, as
        // the item click checks.
        contactManager.movePersonsToGroup(fromPersonGroup.getId() + "",
                toPersonGroup.getId() + "", selPersons, new TaskCallback() {
                    public void onUpdateProgress(Object param) {
                    }

                    public void onPreExecute() {
                        pbWait.setVisibility(View.VISIBLE);
                        tvLoading.setText("正在移动到分组，请稍等...");
                    }

                    public void onPostExecute(Object result) {
                        pbWait.setVisibility(View.GONE);
                        if (result == null) {
                            return;
                        }

                        // Unlike the add path, the result here is read as TData. Success is again
                        // a result code of 1.
                        TData tresult = (TData) result;
                        if (tresult.getResult() == 1) {
                            MovePersonToPersonGroupActivity.this.setResult(RESULT_OK);
                            finish();
                        } else {
                            String msg = tresult.getErrorMsg();
                            if (StringUtils3.isEmpty(msg)) {
                                msg = "抱歉，移动到分组失败~~(>_<)~~，请稍后再试";
                            }
                            ToastUtils.showToast(MovePersonToPersonGroupActivity.this, msg);
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {

        // The right button opens a one-entry menu for creating a group. The left button cancels
        // with RESULT_CANCELED before going back.
        if (v == btnRight) {
            String[] _menus = {getString(R.string.myfriend_createGroup)};
            showGroupMenu(btnRight, _menus);
        } else if (v == btnLeft) {
            setResult(RESULT_CANCELED);
            onBackPressed();
        }
    }

    /**
     * Shows the popup at the top right, offset 8 dp across and 64 dp down after conversion to
     * pixels, and registers it with DialogManager's shared instance. Only onCreateGroup does
     * anything; the other menu actions are empty.
     */
    private void showGroupMenu(View target, String[] _menus) {
        MenuPopup menuPopup = new MenuPopup();
        menuPopup.setListener(new MenuPopup.MenuActionListener() {

            @Override
            public void onSort() {
            }

            @Override
            public void onMultipartEdit() {
            }

            @Override
            public void onCreateGroup() {
                createGroup();
            }

            @Override
            public void onAddMember() {
            }

            @Override
            public void onAddFriend() {
            }
        });

        PopupWindow popupWindow = menuPopup
                .createPopup(this, _menus);
        popupWindow.showAtLocation(target, Gravity.TOP | Gravity.RIGHT,
                DisplayUtils.dp2px(this, 8.0F),
                DisplayUtils.dp2px(this, 64.0F));
        DialogManager.getInstance().addPopupWindow(popupWindow);
    }

    private void createGroup() {
        // Creates a group with this activity as the context. On success the new group is appended
        // and the list is refreshed, so it can be tapped as a target at once while the screen
        // stays open. A failure toasts the message or a default text.
        contactManager.createGroup(this, new TaskCallback() {
            public void onUpdateProgress(Object param) {
            }

            public void onPreExecute() {
                pbWait.setVisibility(View.VISIBLE);
                tvLoading.setText("正在创建分组，请稍等...");
            }

            public void onPostExecute(Object result) {
                pbWait.setVisibility(View.GONE);
                if (result == null) {
                    return;
                }

                TData tresult = (TData) result;
                if (tresult.getResult() == 1) {
                    PersonGroup group = (PersonGroup) tresult.getData();
                    if (group != null) {
                        personGroups.add(group);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String msg = tresult.getErrorMsg();
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "抱歉，创建分组失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils.showToast(activity, msg);
                }

            }
        });
    }
}
