package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.ContactsSyncManager;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.contacts.dao.DepartmentDao;
import com.elnoren.mobile.contacts.widget.DeptItemView;
import com.elnoren.mobile.contacts.widget.FriendItemView;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The unit's contact directory. With the argument "showDeptList" the list shows departments and
 * people: at the top the unit's first-level departments (the organisation's, then the custom
 * ones), inside a department (argument "dept", a ContactsDepartmentInfo) its sub-departments and
 * its members. A department opens the same screen for it; a person opens the person's page.
 * "showSearchHeader" adds the search entry (AllPersonSearchActivity) above the list; "extra_from3"
 * (Constants.EXTRA_FROM3) tells where the screen was opened from.
 * <p>
 * The stored directory is shown at once; the fragment then syncs it with the server
 * (ContactsSyncManager, the dataTask) and shows the new state when that ends.
 */
public class ContactsBaseFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final int REQUEST_DEPARTMENT = 1;

    protected Activity activity;
    protected TextView titleView;
    protected View searchView;
    protected View contentView;
    protected SwipeRefreshLayout refreshLayout;
    protected ListView listView;
    protected View progressView;
    protected View emptyView;
    protected DeptPersonAdapter adapter;
    protected DataTask dataTask;
    /** Where the screen was opened from (Constants.EXTRA_FROM3). */
    protected int sourceType;
    /** How many people the list shows. */
    protected int personCount;
    protected boolean showDeptList;
    protected boolean showSearchHeader;
    /** The department shown; null at the top. */
    protected ContactsDepartmentInfo department;
    private Button backButton;

    public static ContactsBaseFragment newInstance(Bundle args) {
        ContactsBaseFragment fragment = new ContactsBaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(activity);
        backButton.setText("返回");
        backButton.setOnClickListener(this);
        titleBar.addView(backButton);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleBar);

        TextView search = new TextView(activity);
        search.setText("搜索");
        search.setGravity(Gravity.CENTER);
        search.setOnClickListener(this);
        searchView = search;
        root.addView(searchView);

        FrameLayout content = new FrameLayout(activity);
        contentView = content;
        refreshLayout = new SwipeRefreshLayout(activity);
        listView = new ListView(activity);
        listView.setOnItemClickListener(this);
        refreshLayout.addView(listView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startSync();
            }
        });
        content.addView(refreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView empty = new TextView(activity);
        empty.setText("暂无联系人");
        empty.setGravity(Gravity.CENTER);
        empty.setVisibility(View.GONE);
        emptyView = empty;
        content.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(activity);
        progressView.setVisibility(View.GONE); // shown by a sync of an empty list (DataTask.onPreExecute)
        content.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            showDeptList = args.getBoolean("showDeptList");
            showSearchHeader = args.getBoolean("showSearchHeader");
            department = args.getParcelable("dept");
            sourceType = args.getInt(Constants.EXTRA_FROM3);
        }
        searchView.setVisibility(showSearchHeader ? View.VISIBLE : View.GONE);
        setTitleText();
        updateHeaderVisibility(showSearchHeader);
        adapter = new DeptPersonAdapter();
        listView.setAdapter(adapter);
        loadFromStore();
        startSync();
    }

    /** The department's name, or the directory's at the top. */
    protected void setTitleText() {
        titleView.setText(department != null ? department.getName() : getString(sourceType == Constants.CODE_20
                ? R.string.pcenter_message_SendWeChat_MyContacts : R.string.pcenter_message_SendWeChat_OrganizationContacts));
    }

    /** Syncs the directory with the server; the stored state is shown again when it ends. */
    private void startSync() {
        dataTask = new DataTask();
        new ContactsSyncManager(activity).syncDepartments(dataTask);
    }

    /** Fills the list from the stored directory. */
    protected void loadFromStore() {
        DepartmentDao deptDao = DepartmentDao.getInstance(activity);
        adapter.organizationCount = deptDao.listDepartments(true).size();
        adapter.customCount = deptDao.listDepartments(false).size();
        List<ContactsDepartmentInfo> departments = new ArrayList<ContactsDepartmentInfo>();
        List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
        if (showDeptList) {
            if (department == null) {
                // my contacts (CODE_20, as ContactsFragment opens them) are the custom departments
                departments.addAll(deptDao.listDepartments(sourceType != Constants.CODE_20));
            } else {
                departments.addAll(deptDao.listByPid(department.getId()));
                persons.addAll(ContactPersonInfoDao.getInstance(activity)
                        .getPersonsByCataAndDept("1", department.getId()));
            }
        }
        adapter.departments = departments;
        adapter.persons = persons;
        adapter.notifyDataSetChanged();
        hideGroupLabel(departments.isEmpty());
        onPersonsLoaded(persons);
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(showDeptList ? View.VISIBLE : View.GONE);
        } else if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
            onEmptyStateHidden();
        }
    }

    /** Called with the people the list shows each time it is filled. */
    protected void onPersonsLoaded(List<ContactPersonInfo> persons) {
        personCount = persons.size();
    }

    /** The empty text was hidden because the list has rows again. */
    protected void onEmptyStateHidden() {
    }

    /** A screen with tabs hears here which tab is shown; this one has none. */
    protected void onPageChanged(int tabIndex) {
    }

    /** Called once the arguments are read, with whether the search entry is shown. */
    protected void updateHeaderVisibility(boolean headerVisibility) {
    }

    /** Called each time the list is filled, with true when it shows no departments. */
    protected void hideGroupLabel(boolean blHide) {
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            activity.onBackPressed();
        } else if (v == searchView) {
            Intent intent = new Intent(activity, AllPersonSearchActivity.class);
            intent.putExtra("showContacts", true);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ContactsDepartmentInfo) {
            Bundle params = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
            params.putBoolean("showDeptList", true);
            params.putParcelable("dept", (ContactsDepartmentInfo) item);
            Intent intent = new Intent(activity, ContactsBaseFragment.class);
            intent.putExtras(params);
            startFragmentForResult(intent, REQUEST_DEPARTMENT);
        } else if (item instanceof ContactPersonInfo) {
            ContactPersonInfo person = (ContactPersonInfo) item;
            LoginInfoActivity.start(activity, person.getUid(), person.getPuid());
        }
    }

    /**
     * The sync of the directory. Whoever set a callback (setCallback) hears of the end after the
     * list shows the new state.
     */
    protected class DataTask implements TaskCallback {
        private TaskCallback callback;

        public void setCallback(TaskCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onPreExecute() {
            if (adapter.getCount() == 0) {
                progressView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE); // 暂无联系人 once the sync has answered, not under its spinner
            }
        }

        @Override
        public void onUpdateProgress(Object data) {
        }

        @Override
        public void onPostExecute(Object data) {
            if (isFinishing()) {
                return;
            }
            progressView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            loadFromStore();
            if (callback != null) {
                callback.onPostExecute(data);
            }
        }
    }

    /** Departments first, then people. */
    protected class DeptPersonAdapter extends BaseAdapter {
        private List<ContactsDepartmentInfo> departments = new ArrayList<ContactsDepartmentInfo>();
        private List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
        private int organizationCount;
        private int customCount;

        /**
         * The number of the unit's first-level departments, read as DepartmentDao.listDepartments
         * reads its flag: true counts the organisation's departments, false the custom ones.
         */
        public int getDepartmentCount(boolean custom) {
            return custom ? organizationCount : customCount;
        }

        @Override
        public int getCount() {
            return departments.size() + persons.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < departments.size()) {
                return departments.get(position);
            }
            return persons.get(position - departments.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < departments.size() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            if (getItemViewType(position) == 0) {
                DeptItemView itemView = convertView instanceof DeptItemView ? (DeptItemView) convertView
                        : (DeptItemView) inflater.inflate(R.layout.item_contacts_dept, parent, false);
                itemView.setOptions(false, true, true);
                itemView.setDepartmentInfo(departments.get(position));
                return itemView;
            }
            FriendItemView itemView = convertView instanceof FriendItemView ? (FriendItemView) convertView
                    : (FriendItemView) inflater.inflate(R.layout.activity_myfriends_item, parent, false);
            itemView.bindPersonInfo((ContactPersonInfo) getItem(position), true);
            itemView.selectCheckBox.setVisibility(View.GONE);
            return itemView;
        }
    }
}
