/*
 * Searches stored reminders by content and lists the matches; tapping a row opens that reminder's
 * detail page. A search runs on the keyboard's search action with the trimmed input, and the last
 * keyword is kept so that onResume can run it again. Before the first search, results is null, so
 * onResume does nothing and the adapter starts with no list. Each search replaces results and the
 * adapter's list together, which keeps row positions aligned with results.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.reminder.R;
import com.elnoren.reminder.adapter.RemindListAdapter;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.storage.RemindDao;

import java.util.ArrayList;

/**
 * 提醒搜索页面
 */
public class ReminderSearchActivity extends Activity implements View.OnClickListener {

    private TextView actionBarTitle;
    private TextView actionBarRightText;
    private ImageView actionBarLeftIcon;
    private ImageView actionBarAddIcon;
    private EditText searchInput;
    private ListView resultList;
    private RemindListAdapter resultAdapter;
    private RemindDao searcher; // 搜索工具
    private ArrayList<RemindBean> results;
    private TextView noDataHint;
    private String keyword; // 上次检索词

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_reminder_search);
        initViews();
        searcher = new RemindDao(this);
        // results is still null here; the adapter gets its list when search calls setReminders.
        resultAdapter = new RemindListAdapter(this, results);
        resultList.setAdapter(resultAdapter);
    }

    /**
     * 初始化view
     */
    public void initViews() {
        actionBarLeftIcon = (ImageView) findViewById(R.id.actionbar_iv_left);
        actionBarTitle = (TextView) findViewById(R.id.actionbar_tv_mid);
        actionBarRightText = (TextView) findViewById(R.id.actionbar_tv_right);
        actionBarAddIcon = (ImageView) findViewById(R.id.actionbar_iv_add);
        searchInput = (EditText) findViewById(R.id.search_content_et);
        resultList = (ListView) findViewById(R.id.search_result_lv);
        noDataHint = (TextView) findViewById(R.id.no_data_hint);

        actionBarLeftIcon.setOnClickListener(this);
        actionBarRightText.setOnClickListener(this);
        resultList.setOnItemClickListener(itemClickListener);

        actionBarTitle.setText(getResources().getString(R.string.remind_search));
        actionBarRightText.setVisibility(View.GONE);
        actionBarAddIcon.setVisibility(View.GONE);
        searchInput.setOnEditorActionListener(editorActionListener);
    }


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            Intent intent = new Intent(ReminderSearchActivity.this, RemindDetailActivity.class);
            Bundle budle = new Bundle();
            // position indexes results directly, because search gave the adapter this same list.
            budle.putParcelable("remind", results.get(position));
            intent.putExtras(budle);
            startActivity(intent);
        }
    };

    /**
     * 监听输入完成操作
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 软键盘搜索
                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the input is checked, so it closes even when the
                // input is blank.
                m.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                // Input made only of spaces counts as empty and shows a toast instead of
                // searching.
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(ReminderSearchActivity.this, "请输入检索词", Toast.LENGTH_SHORT).show();
                } else {
                    search(searchInput.getText().toString().trim());
                }
            }
            // Returning false leaves the action to the default handling as well.
            return false;
        }
    };

    /**
     * Searches again on return, so a reminder edited or deleted from its detail shows as it is now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // results is null only until the first search, so a fresh launch never searches with a
        // null keyword.
        if (results != null) {
            search(keyword);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_iv_left) { // 返回按钮
            finish();
        }
    }

    /**
     * 检索功能实现
     * @param keyword 检索词
     */
    public void search(String keyword) {
        // The keyword is saved before the query so that onResume repeats this exact search.
        this.keyword = keyword;
        results = searcher.searchByContent(keyword);
        resultAdapter.setReminders(results);
        resultAdapter.notifyDataSetChanged();
        // The empty hint shows when the query returns null or no rows, and hides otherwise.
        noDataHint.setVisibility(null == results || results.size() <= 0 ? View.VISIBLE : View.GONE);
    }
}
