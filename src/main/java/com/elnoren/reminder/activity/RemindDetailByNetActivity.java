/*
 * Displays a reminder received from the web page, built from intent extras for the content, happen
 * time and creation time, in a field that cannot be edited. Joining copies it into the local list
 * as a one-off reminder with its alarm on, but only when the happen time has not yet passed. The
 * share icon hands the same values to the dispatcher.
 */
package com.elnoren.reminder.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.reminder.R;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.callback.RemindDispatcher;
import com.elnoren.reminder.storage.AlarmScheduler;
import com.elnoren.reminder.storage.RemindConstants;

import java.util.Date;

/**
 * 网页端提醒信息的详情页面
 */
public class RemindDetailByNetActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView actionBarLeftIcon;
    private ImageView actionBarAddIcon;
    private TextView actionBarTitle;
    private TextView actionBarRightText;
    private TextView happenTimeText;
    private EditText remindContentEdit;
    private Button joinButton;

    private String remindContent;
    private Long happenTime;
    private Long creatTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_remind_detail_by_net);

        initViews();
        remindContent = getIntent().getStringExtra("remindeContent");
        // Missing time extras default to 0; a happen time of 0 shows 未知, and because 0 is before
        // now, join then shows the time-passed toast.
        happenTime = getIntent().getLongExtra("happenTime", 0L);
        creatTime = getIntent().getLongExtra("creatTime", 0L);
        happenTimeText.setText(0 != happenTime ? RemindConstants.dateTimeFormat.format(new Date(happenTime)) : "未知");
        remindContentEdit.setText(remindContent);
        // Turning off focus makes the edit field display the content without accepting input.
        remindContentEdit.setFocusable(false);

    }

    public void initViews() {
        actionBarLeftIcon = (ImageView) findViewById(R.id.actionbar_iv_left);
        actionBarAddIcon = (ImageView) findViewById(R.id.actionbar_iv_add);
        actionBarRightText = (TextView) findViewById(R.id.actionbar_tv_right);
        actionBarTitle = (TextView) findViewById(R.id.actionbar_tv_mid);
        happenTimeText = (TextView) findViewById(R.id.detail_time_happen);
        remindContentEdit = (EditText) findViewById(R.id.detail_remind_content);
        joinButton = (Button) findViewById(R.id.join_reminder);

        actionBarRightText.setVisibility(View.INVISIBLE);
        actionBarAddIcon.setImageResource(R.mipmap.reminder_share_img);
        actionBarTitle.setText("提醒详情");
        actionBarLeftIcon.setOnClickListener(this);
        actionBarAddIcon.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_iv_left) { // 返回
            finish();
        } else if (id == R.id.join_reminder) {
            // A happen time equal to the current millisecond still counts as ahead and is saved.
            if (happenTime < System.currentTimeMillis()) { // 提醒时间已过
                Toast.makeText(this, "提醒时间已过", Toast.LENGTH_SHORT).show();
            }else {
                // 保存至本地提醒列表
                AlarmScheduler alarmScheduler = new AlarmScheduler(this);
                // A repeat interval of 0L makes this a one-off reminder; the id is 0, and the
                // creation time comes from the web data rather than from now.
                RemindBean bean = new RemindBean(0, creatTime, happenTime, 0L, remindContent, 0);
                bean.setNeedNoti(1); // it rings at its time, as the past-time refusal above (the editor's with its alarm on) means
                alarmScheduler.insertRemind(bean);
                Toast.makeText(this, "已保存至您的提醒列表", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (id == R.id.actionbar_iv_add) {
            // The shared bean is built fresh and, unlike the saved one, gets no setNeedNoti call.
            RemindDispatcher.getInstance().addRemind(this, new RemindBean(0, creatTime, happenTime, 0L, remindContent, 0));
        }
    }
}
