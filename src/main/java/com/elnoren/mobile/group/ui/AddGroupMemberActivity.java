/*
 * Browses the address book one department at a time: path is a stack of the opened departments,
 * and showLevel rebuilds the list for its top entry. The chosen persons and departments live in
 * two lists matched by uid or id, so choices survive moving between departments. readChoice fills
 * them from the intent before the views are built. Taps toggle entries or descend a level, and
 * finishWithChoice returns both lists.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.ContactsSyncManager;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.contacts.dao.DepartmentDao;
import com.gartetor.task.TaskCallback2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses persons (and, when asked, departments) from the unit's address book kept on this device
 * (synced from the server when it is empty). Departments open on a tap; persons are ticked on a
 * tap. Extras: "selectedItems" / "selectedDeptItems" (already chosen), "onlyChoicePerson", and
 * Constants.EXTRA_FROM: CODE_9 departments may be chosen too, CODE_11 one person only (the screen
 * closes on the tap), CODE_10 several persons. The result carries "selectedItems" and
 * "selectedDeptItems".
 */
public class AddGroupMemberActivity extends BaseActivity2 implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /** Cata of the unit's address book in the contacts table. */
    private static final String CATA_CONTACTS = "1";

    /**
     * Protected, so subclasses can see it. Entries are matched by uid through indexOfPerson, not
     * by object identity.
     */
    protected final ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    protected final ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<ContactsDepartmentInfo>();
    /** The departments opened, the last one shown; empty at the top level. */
    private final ArrayList<ContactsDepartmentInfo> path = new ArrayList<ContactsDepartmentInfo>();
    /**
     * Holds the departments and persons in the same order as the adapter's strings, because
     * onItemClick maps a list position straight into rows. showLevel must rebuild both together.
     */
    private final List<Object> rows = new ArrayList<Object>();

    /**
     * Set to false in readChoice only for CODE_11.
     */
    private boolean multiple = true;
    private boolean chooseDept;
    /** My contacts (EXTRA_FROM3 CODE_20): the custom departments instead of the unit's. */
    private boolean myContacts;
    /**
     * Set before the first sync starts, so an empty top level starts at most one sync per screen.
     * If the list is still empty after the sync, it simply shows empty.
     */
    private boolean synced;
    private DepartmentDao departmentDao;
    private ContactPersonInfoDao personDao;
    private ArrayAdapter<String> adapter;
    private TextView titleView;
    private Button backButton;
    private Button chooseDeptButton;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        departmentDao = DepartmentDao.getInstance(this);
        personDao = ContactPersonInfoDao.getInstance(this);
        readChoice(getIntent());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout topBar = new LinearLayout(this);
        backButton = new Button(this);
        backButton.setText("返回");
        backButton.setOnClickListener(this);
        topBar.addView(backButton);
        titleView = new TextView(this);
        topBar.addView(titleView);
        chooseDeptButton = new Button(this);
        chooseDeptButton.setOnClickListener(this);
        topBar.addView(chooseDeptButton);
        okButton = new Button(this);
        okButton.setOnClickListener(this);
        topBar.addView(okButton);
        root.addView(topBar);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        root.addView(listView);
        setContentView(root);

        showLevel();
    }

    /** Reads what may be chosen and what is chosen already. */
    protected void readChoice(Intent intent) {
        // A missing extra counts as CODE_10, so several persons may be chosen. For example, CODE_9
        // with onlyChoicePerson true gives multiple true and chooseDept false.
        int from = intent.getIntExtra(Constants.EXTRA_FROM, Constants.CODE_10);
        multiple = from != Constants.CODE_11;
        chooseDept = from == Constants.CODE_9 && !intent.getBooleanExtra("onlyChoicePerson", false);
        myContacts = intent.getIntExtra(Constants.EXTRA_FROM3, 0) == Constants.CODE_20;
        // Prefilled choices are appended to the lists. onCreate calls this before the views exist,
        // so nothing is redrawn here.
        ArrayList<ContactPersonInfo> persons = intent.getParcelableArrayListExtra("selectedItems");
        if (persons != null) {
            selectedPersons.addAll(persons);
        }
        ArrayList<ContactsDepartmentInfo> depts = intent.getParcelableArrayListExtra("selectedDeptItems");
        if (depts != null) {
            selectedDepts.addAll(depts);
        }
    }

    /** Only departments are chosen; no person is listed. */
    protected boolean isDeptOnly() {
        // A subclass returning true hides the persons in showLevel and makes canChooseDept true
        // regardless of chooseDept.
        return false;
    }

    private boolean canChooseDept() {
        return chooseDept || isDeptOnly();
    }

    private ContactsDepartmentInfo currentDept() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    private void showLevel() {
        ContactsDepartmentInfo dept = currentDept();
        rows.clear();
        if (dept == null) {
            // Only departments appear at the top level; the flag passed is the opposite of
            // myContacts.
            rows.addAll(departmentDao.listDepartments(!myContacts));
            if (rows.isEmpty() && !synced) {
                // The sync runs asynchronously, and showLevel runs again from its callback.
                // Because synced is already true, that second pass cannot start another sync.
                syncContacts();
            }
        } else {
            // Sub-departments are added before persons, so departments lead the list.
            rows.addAll(departmentDao.listByPid(dept.getId()));
            if (!isDeptOnly()) {
                rows.addAll(personDao.getPersonsByCataAndDept(CATA_CONTACTS, dept.getId()));
            }
        }
        adapter.clear();
        for (Object row : rows) {
            if (row instanceof ContactsDepartmentInfo) {
                adapter.add(((ContactsDepartmentInfo) row).getName() + " >");
            } else {
                ContactPersonInfo person = (ContactPersonInfo) row;
                // The tick comes from the uid match, so a person chosen in another department
                // still shows as ticked here.
                adapter.add((indexOfPerson(person) >= 0 ? "✓ " : "") + person.getShowName());
            }
        }
        adapter.notifyDataSetChanged();
        titleView.setText(dept == null ? "通讯录" : dept.getName());
        // The button shows only inside a department, so its handler always gets a non-null
        // currentDept.
        chooseDeptButton.setVisibility(canChooseDept() && dept != null ? View.VISIBLE : View.GONE);
        if (dept != null) {
            chooseDeptButton.setText(indexOfDept(dept) >= 0 ? "取消选择本部门" : "选择本部门");
        }
        // Persons and departments are counted together: 2 persons and 1 department show as 确定(3).
        okButton.setText("确定(" + (selectedPersons.size() + selectedDepts.size()) + ")");
    }

    /** The device has no address book yet: fetch it, then show the top level again. */
    private void syncContacts() {
        synced = true;
        new ContactsSyncManager(this).syncDepartments(new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                // The callback may arrive after the screen has started closing; this check skips
                // redrawing a finishing activity.
                if (!isFinishing()) {
                    showLevel();
                }
            }
        });
    }

    private int indexOfPerson(ContactPersonInfo person) {
        for (int i = 0; i < selectedPersons.size(); i++) {
            // Comparing uids matches a different object that stands for the same person, such as
            // one from the intent extras.
            if (StringUtils3.isEqual(selectedPersons.get(i).getUid(), person.getUid())) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfDept(ContactsDepartmentInfo dept) {
        for (int i = 0; i < selectedDepts.size(); i++) {
            if (StringUtils3.isEqual(selectedDepts.get(i).getId(), dept.getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid because rows and the adapter were filled in the same order in showLevel.
        Object row = rows.get(position);
        if (row instanceof ContactsDepartmentInfo) {
            path.add((ContactsDepartmentInfo) row);
            showLevel();
            return;
        }
        ContactPersonInfo person = (ContactPersonInfo) row;
        // In single mode the tap replaces any earlier choice and returns at once, along with any
        // chosen departments.
        if (!multiple) {
            selectedPersons.clear();
            selectedPersons.add(person);
            finishWithChoice();
            return;
        }
        int index = indexOfPerson(person);
        // Toggles the person: a second tap removes them, so the count drops by one.
        if (index >= 0) {
            selectedPersons.remove(index);
        } else {
            selectedPersons.add(person);
        }
        // Redraws so the tick and the count on the OK button match the new choice.
        showLevel();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == chooseDeptButton) {
            ContactsDepartmentInfo dept = currentDept();
            // Toggles the shown department by id, in the same way persons are toggled.
            int index = indexOfDept(dept);
            if (index >= 0) {
                selectedDepts.remove(index);
            } else {
                selectedDepts.add(dept);
            }
            showLevel();
        } else if (v == okButton) {
            finishWithChoice();
        }
    }

    private void finishWithChoice() {
        Intent data = new Intent();
        // Both lists go back whole, including prefilled entries the user did not remove.
        data.putParcelableArrayListExtra("selectedItems", selectedPersons);
        data.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /** Back goes up one department; at the top level the screen closes without a choice. */
    @Override
    public void onBackPressed() {
        // An empty path means the top level, where the normal back closes the screen and no result
        // is set.
        if (path.isEmpty()) {
            super.onBackPressed();
        } else {
            // Pops the shown department; if the path becomes empty, showLevel shows the top level
            // again.
            path.remove(path.size() - 1);
            showLevel();
        }
    }
}
