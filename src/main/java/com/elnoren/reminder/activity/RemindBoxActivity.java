/*
 * Main reminder list for the stored account, with an upcoming tab (flag 0) and a past tab (flag
 * 1). onCreate copies the account from preferences into RemindConstants.tempPath, which
 * loadReminders passes to the RemindDao query; onResume and tab changes reload with the current
 * flag. RemindAdapter shows rows that can be swiped open, and scrolling, tab switches and taps on
 * the container close them. Row taps open the detail screen with the reminder parceled, while
 * completeReminder, confirmDelete, deleteReminder and openGroupEdit work on positions in the same
 * reminders list the adapter is given, through AlarmScheduler.
 */
package com.elnoren.reminder.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.adapter.RemindAdapter;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.storage.AlarmScheduler;
import com.elnoren.reminder.storage.PreferenceHelper;
import com.elnoren.reminder.storage.RemindConstants;
import com.elnoren.reminder.storage.RemindDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RemindBoxActivity extends AppCompatActivity implements View.OnClickListener {
    private RemindDao remindQuery;
    private PopupWindow actionPopup;
    private ImageView menuButton;
    private ImageView backButton;
    private RelativeLayout searchLayout;
    /*
    提醒列表
     */
    private ListView listView;
    private TextView noRemindText;
    /**
     * Replaced by the DAO result on every loadReminders, and that result can be null; handlers
     * index into whichever list is current.
     */
    private List<RemindBean> reminders = new ArrayList<RemindBean>();
    private RadioButton unhappenRadio;
    private RadioButton pastRadio;
    private RadioGroup radioGroup;
    private int happenFlag;
    private RemindAdapter adapter;
    private LinearLayout listContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_box);
        initViews();
        // Must run before any query so tempPath holds the stored account; an empty stored account
        // leaves tempPath as it was.
        loadAccount();
        remindQuery = new RemindDao(this);
        adapter = new RemindAdapter(this, reminders);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state closes every open swipe row.
                adapter.closeAllItems();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // onResume follows right after and loads again with the same flag.
        loadReminders(0);

    }


    public void loadAccount() {
        PreferenceHelper pref = new PreferenceHelper(this, "accountInfo");
        if (!TextUtils.isEmpty(pref.getString("account"))) {
            RemindConstants.tempPath = pref.getString("account");
        }
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        menuButton = (ImageView) findViewById(R.id.iv_menu);
        noRemindText = (TextView) findViewById(R.id.no_remind);
        listView = (ListView) findViewById(R.id.remind_box_lv);
        listView.setEmptyView(noRemindText); // a row deleted or done from its swipe menu can leave the tab empty
        unhappenRadio = (RadioButton) findViewById(R.id.rb_unhappen);
        pastRadio = (RadioButton) findViewById(R.id.rb_past);
        radioGroup = (RadioGroup) findViewById(R.id.action_rg);

        searchLayout = (RelativeLayout) findViewById(R.id.reminder_search);
        listContainer = (LinearLayout) findViewById(R.id.box_lv_container);
        menuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listContainer.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        radioGroup.setOnCheckedChangeListener(checkChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes changes made on the add, detail, search and group edit screens
        // appear on return.
        loadReminders(happenFlag);
    }


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent reminderDetail = new Intent(RemindBoxActivity.this, RemindDetailActivity.class);
            Bundle bundle = new Bundle();
            // The position indexes reminders directly, which is why the adapter and this field
            // must hold the same list.
            bundle.putParcelable("remind", reminders.get(position));
            reminderDetail.putExtras(bundle);
            startActivity(reminderDetail);
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning false leaves the long press unconsumed.
            return false;
        }

    };

    RadioGroup.OnCheckedChangeListener checkChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_unhappen) {
                // Ids other than the two tabs leave the flag unchanged, but the list is still
                // reloaded.
                happenFlag = 0;
            } else if (checkedId == R.id.rb_past) {
                happenFlag = 1;
            }
            adapter.closeAllItems();
            loadReminders(happenFlag);
        }
    };

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_menu) {
            startActivity(new Intent(this, AddRemindActivity.class));

        } else if (id == R.id.iv_back) {
            finish();

        } else if (id == R.id.reminder_search) {
            startActivity(new Intent(this, ReminderSearchActivity.class));
        } else if (id == R.id.box_lv_container) {
            // Null check because a tap could come before onCreate has built the adapter.
            if (adapter != null) {
                adapter.closeAllItems();
            }
        }
    }

    public void openGroupEdit(){
        Intent intent = new Intent(this,GroupEditActivity.class);
        // Passes the current tab flag so group edit queries and sorts the same set of reminders.
        intent.putExtra("happenFlag",happenFlag);
        startActivity(intent);
    }

    public void completeReminder(int index) {
        AlarmScheduler alarmSchedule = new AlarmScheduler(this);
        // A positive remind time schedules a follow-up reminder whose third argument is the happen
        // time plus the remind time, e.g. 1000 + 500 gives 1500, with the current time as the
        // second argument; a zero remind time adds nothing.
        if (reminders.get(index).getRemindTime() > 0) {
            alarmSchedule.insertRemind(new RemindBean(0, System.currentTimeMillis(),
                    reminders.get(index).getHappenTime() + reminders.get(index).getRemindTime(),
                    reminders.get(index).getRemindTime(), reminders.get(index).getRemindContent(),
                    0));
        }
        // The original reminder is then given status 1 and dropped from the shown list without a
        // reload.
        alarmSchedule.updateStatus(reminders.get(index), 1);
        reminders.remove(index);
        adapter.notifyDataSetChanged();
    }

    /**
     * Nothing is deleted unless the user confirms; the index is final so the dialog callback can
     * use it.
     */
    public void confirmDelete(final int index) {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("真的要删除该提醒吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteReminder(index);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

    public void deleteReminder(int index) {
        AlarmScheduler alarmSchedule = new AlarmScheduler(this);
        // Deletes through AlarmScheduler first, then removes the row locally instead of querying
        // again.
        alarmSchedule.deleteRemind(reminders.get(index));
        reminders.remove(index);
        adapter.notifyDataSetChanged();
    }

    public void loadReminders(int happenFlag) {
        reminders = remindQuery.getByAccountAndRead(RemindConstants.tempPath, happenFlag);
        if (reminders != null && reminders.size() > 0) {
            // Same ordering as group edit: latest first, reversed for the upcoming tab so the
            // nearest reminder is on top.
            Comparator comparator = new HappenTimeComparator();
            Collections.sort(reminders, comparator);
            if (happenFlag == 0) {
                Collections.reverse(reminders);
            }
        }
        // Shows the no-reminder text when the query returned null or nothing.
        noRemindText.setVisibility(reminders != null && reminders.size() > 0 ? View.GONE : View.VISIBLE);
        // The adapter receives the new list reference and flag before it is refreshed.
        adapter.setRemindList(reminders);
        adapter.setHappenFlag(happenFlag);
        adapter.notifyDataSetChanged();
    }

    // Orders reminders by happen time, latest first
    public class HappenTimeComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            RemindBean u0 = (RemindBean) arg0;
            RemindBean u1 = (RemindBean) arg1;
            return u1.getHappenTime().compareTo(u0.getHappenTime());
        }
    }

}
