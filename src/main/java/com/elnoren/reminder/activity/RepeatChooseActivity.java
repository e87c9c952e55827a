/*
 * Lists the repeat choices and returns the picked interval in milliseconds, plus its label, to the
 * caller. Tapping a row moves the check mark and sets both values, and leaving by the back arrow
 * or the back key puts them in the result with RESULT_OK. Each opening starts at never with an
 * interval of 0, so leaving without a tap returns those values.
 */
package com.elnoren.reminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.adapter.RepeatChooseAdapter;
import com.elnoren.reminder.storage.RemindConstants;

/**
 * 重复提醒设置页面
 */
public class RepeatChooseActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView actionBarTitle;
    private TextView actionBarRightText;
    private ImageView actionBarLeftIcon;
    private ImageView actionBarAddIcon;
    private ListView repeatList;
    private RepeatChooseAdapter repeatAdapter;
    /**
     * 0 means no repeat; any other value chosen here is a whole number of days in milliseconds.
     */
    private Long repeatTime = 0L; // 重复提醒时间
    private String repeatName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_repeat_choose);
        repeatName = getResources().getString(R.string.remind_never);
        initViews();
    }

    /**
     * 初始化view
     */
    public void initViews() {
        actionBarTitle = (TextView) findViewById(R.id.actionbar_tv_mid);
        actionBarRightText = (TextView) findViewById(R.id.actionbar_tv_right);
        actionBarLeftIcon = (ImageView) findViewById(R.id.actionbar_iv_left);
        actionBarAddIcon = (ImageView) findViewById(R.id.actionbar_iv_add);
        repeatList = (ListView) findViewById(R.id.repeat_lv);

        actionBarRightText.setVisibility(View.GONE);
        actionBarAddIcon.setVisibility(View.GONE);
        actionBarTitle.setText(getResources().getString(R.string.remind_repeat));
        actionBarLeftIcon.setOnClickListener(this);

        repeatAdapter = new RepeatChooseAdapter(this);
        repeatList.setAdapter(repeatAdapter);
        repeatList.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Only the children currently laid out are visited; the one whose index equals the
            // position shows the check mark, and the rest hide it.
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).findViewById(R.id.iv_repeat_choosed).setVisibility(i == position ? View.VISIBLE : View.GONE);
            }

            // 根据不同的选择确定重复提醒的时间
            if (0 == position) { // 永不重复
                // Position 0 resets both values to never; a position past 5 leaves them as they
                // were and only moves the check mark.
                repeatTime = 0L;
                repeatName = getResources().getString(R.string.remind_never);
            } else if (1 == position) { // 每天重复
                repeatTime = RemindConstants.ONE_DAY;
                repeatName = getResources().getString(R.string.remind_everyday);
            } else if (2 == position) { // 每周重复
                // Intervals are fixed multiples of ONE_DAY: a week is 7 days and two weeks is 14.
                repeatTime = RemindConstants.ONE_DAY * 7L;
                repeatName = getResources().getString(R.string.remind_one_week);
            } else if (3 == position) { // 每两周重复
                repeatTime = RemindConstants.ONE_DAY * 14L;
                repeatName = getResources().getString(R.string.remind_two_weeks);
            } else if (4 == position) { // 每月重复
                // A month is a fixed 30 days and a year a fixed 365, whatever the calendar month
                // or a leap year.
                repeatTime = RemindConstants.ONE_DAY * 30L;
                repeatName = getResources().getString(R.string.remind_one_mounth);
            } else if (5 == position) { // 每年重复
                repeatTime = RemindConstants.ONE_DAY * 365L;
                repeatName = getResources().getString(R.string.remind_one_year);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The back arrow and onBackPressed put the same extras in the result, so either way of
        // leaving reports the current choice.
        if (v.getId() == R.id.actionbar_iv_left) { // 返回上一页
            Intent intent = new Intent();
            intent.putExtra("repeatTime", repeatTime);
            intent.putExtra("repeatName", repeatName);
            RepeatChooseActivity.this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("repeatTime", repeatTime);
        intent.putExtra("repeatName", repeatName);
        RepeatChooseActivity.this.setResult(RESULT_OK, intent);
        finish();
    }
}
