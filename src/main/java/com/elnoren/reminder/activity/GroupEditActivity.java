/*
 * Lets the user tick reminders of the current account for one happen flag and delete them
 * together. onCreate reads the flag from the intent, and loadReminders queries, sorts and hands
 * the list to the adapter, while resetSelection adds one false check state per row. Row taps and
 * the select-all toggle keep three pieces of state in step: checkStates (indexed like reminders),
 * selectedReminders and allSelected. Each change is pushed to the adapter and restyles the delete
 * button. Deleting goes through AlarmScheduler, drops the rows from the shown list and rebuilds
 * the check states.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.reminder.R;
import com.elnoren.reminder.adapter.ReminderAdapter;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.storage.AlarmScheduler;
import com.elnoren.reminder.storage.RemindConstants;
import com.elnoren.reminder.storage.RemindDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupEditActivity extends Activity implements View.OnClickListener {

    /**
     * Parallel to reminders: entry i says whether row i is ticked, so it has to be rebuilt
     * whenever reminders changes size.
     */
    private List<Boolean> checkStates = new ArrayList<>();
    /**
     * Holds the ticked reminder objects themselves; its size drives the delete button style and
     * the select-all label.
     */
    private List<RemindBean> selectedReminders = new ArrayList<>();

    private ImageView exitButton;
    private TextView deleteText;
    private TextView selectAllText;
    private List<RemindBean> reminders;
    private ListView listView;
    private boolean allSelected;
    private ReminderAdapter adapter = new ReminderAdapter(this, reminders);
    private int happenFlag;
    private RemindDao remindQuery = new RemindDao(this);
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The checkbox is toggled by hand before it is read, so every check below sees the new
            // state.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.group_edit_item_cb);
            checkBox.setChecked(!checkBox.isChecked());

            if (checkBox.isChecked()) {
                selectedReminders.add(reminders.get(position));
            } else {
                selectedReminders.remove(reminders.get(position));
            }
            checkStates.set(position,checkBox.isChecked());
            adapter.setCheckedStates(checkStates);
            adapter.notifyDataSetChanged();
            // The delete button is blue with white text only while at least one row is ticked; the
            // label and allSelected switch once the selection covers every row, e.g. 3 of 3
            // ticked.
            deleteText.setBackgroundResource(selectedReminders.size() > 0 ? R.color.elnorenBlue : R.drawable.shape_line_bg);
            deleteText.setTextColor(selectedReminders.size() > 0 ? Color.WHITE : getResources().getColor(R.color.timeGrey));
            selectAllText.setText(selectedReminders.size() == reminders.size() ? "取消全选" : "全选");
            allSelected = selectedReminders.size() != reminders.size() ? false : true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit);
        initViews();
        // Defaults to 0 when the intent carries no flag; the flag picks both the query and the
        // adapter's edit mode.
        happenFlag = getIntent().getIntExtra("happenFlag", 0);
        loadReminders(happenFlag);
    }

    private void initViews() {
        exitButton = (ImageView) findViewById(R.id.group_edit_exit);
        selectAllText = (TextView) findViewById(R.id.group_edit_choose_mode);
        deleteText = (TextView) findViewById(R.id.group_edit_delete_tv);
        listView = (ListView) findViewById(R.id.group_edit_lv);
        selectAllText.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.group_edit_exit) {
            finish();
        } else if (id == R.id.group_edit_delete_tv) {
            // With nothing ticked, a toast is shown and nothing is deleted.
            if (selectedReminders.size() <= 0) {
                Toast.makeText(this, "请选择删除条目", Toast.LENGTH_SHORT).show();
                return;
            }
            // Deletes the selection through AlarmScheduler first, then from the shown list;
            // checkStates is cleared so resetSelection can append one fresh false entry per
            // remaining row.
            new AlarmScheduler(this).deleteAll(selectedReminders);
            reminders.removeAll(selectedReminders);
            selectedReminders.clear();
            allSelected = false;
            checkStates.clear();
            resetSelection();
            adapter.notifyDataSetChanged();
        } else if (id == R.id.group_edit_choose_mode) {
            // Flips the mode, so each tap alternates between ticking all rows and clearing them
            // all.
            allSelected = allSelected ? false : true;
            selectAllText.setText(allSelected ? "取消全选" : "全选");
            if (allSelected) {
                selectedReminders.clear();
                selectedReminders.addAll(reminders);
                // Only entries that already exist in checkStates are set, which relies on
                // resetSelection having added one per row.
                for (int i = 0; i < checkStates.size(); i++) {
                    checkStates.set(i, true);
                }
            } else {
                for (int i = 0; i < checkStates.size(); i++) {
                    checkStates.set(i, false);
                }
                selectedReminders.clear();
            }
            adapter.setCheckedStates(checkStates);
            adapter.notifyDataSetChanged();
            deleteText.setBackgroundResource(selectedReminders.size() > 0 ? R.color.elnorenBlue : R.drawable.shape_line_bg);
            deleteText.setTextColor(selectedReminders.size() > 0 ? Color.WHITE : getResources().getColor(R.color.timeGrey));
        }
    }

    public void resetSelection() {
        selectAllText.setText("全选");
        deleteText.setBackgroundResource(R.drawable.shape_line_bg);
        deleteText.setTextColor(getResources().getColor(R.color.timeGrey));

        // With a null or empty list no states are added and the adapter is not given new ones.
        if(reminders != null && reminders.size() > 0){
            for (int i = 0; i < reminders.size(); i++) {
                checkStates.add(false);
            }

            adapter.setCheckedStates(checkStates);
        }
    }

    public void loadReminders(int happenFlag) {
        reminders = remindQuery.getByAccountAndRead(RemindConstants.tempPath, happenFlag);
        adapter.setEditMode(happenFlag);
        if (reminders != null && reminders.size() > 0) {
            // Sorts latest happen time first, then reverses for flag 0 so that tab runs earliest
            // first; flag 1 keeps latest first.
            Comparator comparator = new HappenTimeComparator();
            Collections.sort(reminders, comparator);
            if (happenFlag == 0) {
                Collections.reverse(reminders);
            }
        }
        // Runs after the query because it sizes checkStates from the freshly loaded reminders.
        resetSelection();
        adapter.setReminders(reminders);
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
