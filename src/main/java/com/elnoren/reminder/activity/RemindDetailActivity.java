/*
 * Shows one stored reminder passed in the launching intent under "remind": its content, due time,
 * repeat label and alarm zone, an optional attachment card parsed from the reminder's JSON string,
 * and its photos from the image table. onCreate reads the bean, then initViews binds views, wires
 * clicks and calls loadImages, so the bean must be set before initViews runs. The done button
 * inserts the next occurrence of a repeating reminder, hands its photo rows to that occurrence,
 * then marks this one done. Delete asks first through a dialog, and tapping the content opens the
 * editor only while the reminder is unfinished. Leaving by done, delete or edit finishes this
 * screen.
 */
package com.elnoren.reminder.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.bean.Attachment;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.bean.TopicImage;
import com.elnoren.reminder.callback.RemindDispatcher;
import com.elnoren.reminder.attachment.ImageAttDao;
import com.elnoren.reminder.storage.AlarmScheduler;
import com.elnoren.reminder.storage.ImageLoader2;
import com.elnoren.reminder.storage.RemindConstants;
import com.elnoren.reminder.storage.RemindTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 提醒详情
 */
public class RemindDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView actionBarLeftIcon;  // 返回图标
    private ImageView actionBarAddIcon;   // 分享图标
    private TextView actionBarTitle;      // 页面title
    private TextView actionBarRightText;

    private TextView happenTimeText;      // 事件发生时间
    private TextView repeatRemindText;    // 重复提醒name
    private TextView happenTimeHint;      // 事件发生时间的提示
    private TextView remindContentText;   // 提醒内容
    private LinearLayout notiTimeZone;    // 是否通知
    private LinearLayout attContainer;    // 笔记等附件容器
    private LinearLayout imgContainer;    // 图片容器（多张）
    private LinearLayout allContent;

    private Button deleteButton;          // 删除提醒
    private Button doneButton;            // 已完成提醒

    private RemindBean remindBean;        // 当前提醒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_remind_detail);

        // 获取传递过来的remind
        remindBean = getIntent().getParcelableExtra("remind");
        // initViews ends in loadImages, which queries photos by remindBean's id, so the bean has
        // to be read from the intent before this call.
        initViews();

        if (null != remindBean) {
            // The done button is hidden once isRead is 1; any other value leaves it showing.
            doneButton.setVisibility(remindBean.isRead == 1 ? View.GONE : View.VISIBLE);
            // 设置内容
            remindContentText.setText(remindBean.getRemindContent());
            // The notification time zone is shown for any needNoti value other than 0.
            notiTimeZone.setVisibility(0 == remindBean.getNeedNoti() ? View.GONE : View.VISIBLE);
            repeatRemindText.setText(RemindTimeUtils.getRepeatLabel(this, remindBean.getRemindTime()));
            // The colour compares now with the due time: a reminder due at 09:00 viewed at 10:00
            // takes detailTimeColor, while one still ahead takes contentTextColor.
            if (System.currentTimeMillis() > remindBean.getHappenTime()) {
                happenTimeHint.setTextColor(getResources().getColor(R.color.detailTimeColor));
                happenTimeText.setTextColor(getResources().getColor(R.color.detailTimeColor));
            } else {
                happenTimeHint.setTextColor(getResources().getColor(R.color.contentTextColor));
                happenTimeText.setTextColor(getResources().getColor(R.color.contentTextColor));
            }
            // A happen time of 0 means no time was set, so 未知 is shown instead of a formatted
            // epoch date.
            happenTimeText.setText(0 != remindBean.getHappenTime() ? RemindConstants.dateTimeFormat.format(new Date(remindBean.getHappenTime())) : "未知");
        }

        if (!TextUtils.isEmpty(remindBean.getNoteJsonString())) {
            // The container is emptied before the type is checked, so a type other than 1, 2, 8 or
            // 66 leaves it blank.
            attContainer.removeAllViews();
            // One card layout serves types 1, 2 and 8; its delete icon is hidden because this
            // screen offers no way to remove the attachment.
            View view = LayoutInflater.from(this).inflate(R.layout.layout_att_note, null);
            TextView attTitle = (TextView) view.findViewById(R.id.att_title_tv);
            TextView attContent = (TextView) view.findViewById(R.id.att_content_tv);
            TextView attFrom = (TextView) view.findViewById(R.id.att_from_tv);
            ImageView attImg = (ImageView) view.findViewById(R.id.att_img_iv);
            ImageView attDel = (ImageView) view.findViewById(R.id.att_delete_iv);
            attDel.setVisibility(View.GONE);
            // The card is parsed from the same JSON string that its click later hands to the
            // dispatcher.
            Attachment attachment = Attachment.getAttachmentFromJson(remindBean.getNoteJsonString());
            if (attachment.getAttachmentType() == 1) { // 话题
                String title = attachment.getAtt_topic().getTitle();
                String content = attachment.getAtt_topic().getContent();
                List<String> imgUrls = attachment.getAtt_topic().getImages();
                // Only the first image is shown, and only when the list is non-null and non-empty
                // and its first URL is non-empty; otherwise the thumbnail is hidden.
                if (null != imgUrls && imgUrls.size() > 0 && !TextUtils.isEmpty(imgUrls.get(0))) {
                    attImg.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(this, attImg, imgUrls.get(0));
                } else {
                    attImg.setVisibility(View.GONE);
                }
                // An empty title falls back to the attachment type's name.
                attTitle.setText(TextUtils.isEmpty(title) ? "话题" : title);
                attContent.setText(content);
                // A topic credits the name of the group it came from.
                attFrom.setText("来自-" + attachment.getAtt_topic().getAtt_group().getName() + "-小组");
                attContainer.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the card passes the attachment JSON to the dispatcher's
                        // removeRemind, with this activity as the context.
                        RemindDispatcher.getInstance().removeRemind(RemindDetailActivity.this, remindBean.getNoteJsonString());
                    }
                });

            } else if (attachment.getAttachmentType() == 2) { // 笔记
                String title = attachment.getAtt_note().getTitle();
                String content = attachment.getAtt_note().getContentTxt();
                List<String> imgUrls = attachment.getAtt_note().getImages();
                if (null != imgUrls && imgUrls.size() > 0 && !TextUtils.isEmpty(imgUrls.get(0))) {
                    attImg.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(this, attImg, imgUrls.get(0));
                } else {
                    attImg.setVisibility(View.GONE);
                }
                attTitle.setText(TextUtils.isEmpty(title) ? "笔记" : title);
                attContent.setText(content);
                // A note credits its creator's name instead of a group.
                attFrom.setText("来自—" + attachment.getAtt_note().getCreatorName() + "-的笔记");
                attContainer.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindDispatcher.getInstance().removeRemind(RemindDetailActivity.this, remindBean.getNoteJsonString());
                    }
                });

            } else if (attachment.getAttachmentType() == 8) { // 通知
                String title = attachment.getAtt_notice().getTitle(); // title 即为 主题
                String content = attachment.getAtt_notice().getContent();
                List<TopicImage> imgUrls = attachment.getAtt_notice().getImgs();
                // Notice images are TopicImage objects, so the check and the load use getImgUrl of
                // the first one.
                if (null != imgUrls && imgUrls.size() > 0 && !TextUtils.isEmpty(imgUrls.get(0).getImgUrl())) {
                    attImg.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(this, attImg, imgUrls.get(0).getImgUrl());
                } else {
                    attImg.setVisibility(View.GONE);
                }
                attTitle.setText(TextUtils.isEmpty(title) ? "通知" : title);
                attContent.setText(content);
                attFrom.setText("来自通知");
                attContainer.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindDispatcher.getInstance().removeRemind(RemindDetailActivity.this, remindBean.getNoteJsonString());
                    }
                });
            } else if (attachment.getAttachmentType() == 66) { // 直播
                // A live attachment uses its own layout, which shows only the anchor's user name,
                // and its click goes to showNotification instead of removeRemind.
                View liveView = LayoutInflater.from(this).inflate(R.layout.layout_att_live, null);
                TextView anchor = (TextView) liveView.findViewById(R.id.att_live_anchor);
                anchor.setText(attachment.getAtt_live().getUserName());
                attContainer.addView(liveView);
                liveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindDispatcher.getInstance().showNotification(RemindDetailActivity.this, remindBean.getNoteJsonString());
                    }
                });
            }
        }

        // Whatever attachment was shown, onCreate ends by calling setIsRead with 0 for this
        // reminder's id on a new scheduler.
        new AlarmScheduler(this).setIsRead(remindBean.getId(), 0);
    }

    /**
     * Binds the views, sets up the action bar, registers this activity for every click that
     * onClick handles, and finally loads the photos.
     */
    public void initViews() {
        actionBarLeftIcon = (ImageView) findViewById(R.id.actionbar_iv_left);
        actionBarAddIcon = (ImageView) findViewById(R.id.actionbar_iv_add);
        actionBarRightText = (TextView) findViewById(R.id.actionbar_tv_right);
        actionBarTitle = (TextView) findViewById(R.id.actionbar_tv_mid);
        happenTimeText = (TextView) findViewById(R.id.detail_time_happen);
        happenTimeHint = (TextView) findViewById(R.id.detail_happen_time_hint);
        repeatRemindText = (TextView) findViewById(R.id.repeat_reminde);
        remindContentText = (TextView) findViewById(R.id.detail_remind_content);
        notiTimeZone = (LinearLayout) findViewById(R.id.detail_noti_time_zone);
        attContainer = (LinearLayout) findViewById(R.id.detail_att_container);
        imgContainer = (LinearLayout) findViewById(R.id.detail_img_container);
        allContent = (LinearLayout) findViewById(R.id.detail_all_content);
        deleteButton = (Button) findViewById(R.id.remind_delete);
        doneButton = (Button) findViewById(R.id.set_done);


        // The right text is hidden and the add icon shows the share image; onClick routes a tap on
        // it to addRemind.
        actionBarRightText.setVisibility(View.INVISIBLE);
        actionBarAddIcon.setVisibility(View.VISIBLE);
        actionBarAddIcon.setImageResource(R.mipmap.reminder_share_img);
        actionBarTitle.setText(getResources().getString(R.string.remind_detail));

        actionBarLeftIcon.setOnClickListener(this);
        actionBarAddIcon.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // The whole content area is clickable, but onClick opens the editor from it only while the
        // reminder is unfinished.
        allContent.setOnClickListener(this);

        loadImages();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_iv_left) { // 返回
            finish();
        } else if (id == R.id.remind_delete) { // 删除
            confirmDelete();
        } else if (id == R.id.set_done) { // 已完成
            AlarmScheduler alarmScheduler = new AlarmScheduler(this);
            // A repeating reminder inserts its next occurrence to come when marked done, with id 0
            // and a creation time of now: a daily one due today at 09:00 comes back tomorrow at
            // 09:00.
            if (remindBean.getRemindTime() > 0) {
                // 往提醒列表插入一条
                RemindBean bean = new RemindBean(0, System.currentTimeMillis(), RemindTimeUtils.nextHappenTime(remindBean.getHappenTime(), remindBean.getRemindTime()), remindBean.getRemindTime(), remindBean.getRemindContent(), 0);
                bean.setNeedNoti(remindBean.getNeedNoti()); // it keeps the alarm switch, card and photos, as the alert's 完成 does
                bean.setNoteJsonString(remindBean.getNoteJsonString());
                alarmScheduler.insertRemind(bean);
                // The finished reminder's photo rows are queried and re-pointed to the new bean's
                // id, read after insertRemind, then given to insertAll, so the next occurrence
                // keeps the same photo paths.
                ImageAttDao imageAttDao = new ImageAttDao(this);
                List<AttImage> images = imageAttDao.queryByReminderId(remindBean.getId());
                // The null check guards only the loop; the list is passed to insertAll either way.
                if (images != null) {
                    for (AttImage image : images) {
                        image.setReminderId(bean.getId());
                    }
                }
                imageAttDao.insertAll(images);
            }

            // 将提醒标记为完成
            alarmScheduler.updateStatus(remindBean, 1);
            // Done always closes the screen, whether or not a next occurrence was added.
            finish();
        } else if (id == R.id.actionbar_iv_add) {
            // The share icon hands the whole bean to the dispatcher's addRemind.
            RemindDispatcher.getInstance().addRemind(this, remindBean);
        } else if (id == R.id.detail_all_content) {
            // Only an unfinished reminder (isRead 0) opens the editor. It is sent as the parcel
            // "remind" with fromFlag 3, and this screen closes so that it does not stay behind the
            // editor with the old values.
            if (remindBean.isRead == 0) {
                Intent intent = new Intent(this, AddRemindActivity.class);
                Bundle budle = new Bundle();
                budle.putParcelable("remind", remindBean);
                intent.putExtras(budle);
                intent.putExtra("fromFlag", 3);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 确认删除
     */
    public void confirmDelete() {
        // Only the positive button deletes; the negative one just dismisses the dialog, leaving
        // the reminder and this screen unchanged.
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("真的要删除该提醒吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRemind();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 删除该提醒
     */
    public void deleteRemind() {
        // Deletion goes through the scheduler with the whole bean, and then the screen closes
        // because the reminder it shows is gone.
        new AlarmScheduler(this).deleteRemind(remindBean);
        finish();
    }

    /**
     * 加载图片
     */
    public void loadImages() {
        // Each photo row for this reminder becomes a full-width ImageView appended to imgContainer
        // in query order; nothing is added when the query returns null or an empty list.
        ImageAttDao imageAttDao = new ImageAttDao(this);
        final List<AttImage> attImages = imageAttDao.queryByReminderId(remindBean.getId());
        if (attImages != null && attImages.size() > 0) {
            // ivs holds the views at the same indexes as attImages, so a tapped view can be mapped
            // back to its photo.
            ImageView[] ivs = new ImageView[attImages.size()];
            for (int i = 0; i < attImages.size(); i++) {
                ImageView iv = new ImageView(this);
                LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The 10-pixel bottom margin separates stacked photos; setMargins takes pixels,
                // not dp.
                lllp.setMargins(0, 0, 0, 10);
                iv.setLayoutParams(lllp);
                ImageLoader2.loadImage(this, iv, attImages.get(i).getLocalUrl());
                ivs[i] = iv;
                imgContainer.addView(iv, lllp);
            }

            // 各个图片添加点击事件
            for (int i = 0; i <= ivs.length - 1; i++) {
                // The index is stored as a tag under a resource id key, as setTag(int, Object)
                // requires.
                ivs[i].setTag(R.string.app_name, i);
                ivs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This reads back the tapped view's index, for example 2 for the third
                        // photo.
                        final int curPosition = (int) v.getTag(R.string.app_name);
                        // 跳转到图片预览 activity
                        ArrayList<String> imgUrls = null;
                        // The full URL list is rebuilt on every tap in attImages order, so
                        // curPosition points at the same photo in the gallery.
                        if (attImages != null && attImages.size() > 0) {
                            imgUrls = new ArrayList<String>();
                            for (AttImage attImage : attImages) {
                                imgUrls.add(attImage.getLocalUrl());
                            }
                        }
                        Intent intent = new Intent(RemindDetailActivity.this, ImgDetailGalleryActivity.class);
                        intent.putStringArrayListExtra("imgUrls", imgUrls);
                        intent.putExtra("curPosition", curPosition);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Counts ACTION_DOWN events in pairs. The first tap records the time, and the second measures
     * the gap; if the gap is under 1000 ms and the reminder is unfinished, it opens the editor
     * just as the content click does. The counters reset after every second tap, so taps at 0 and
     * 1500 ms open nothing and the next tap starts a new pair.
     */
    private class DoubleTapListener implements View.OnTouchListener {
        int tapCount = 0;
        int firstTapTime = 0;
        int secondTapTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tapCount++;
                    if (tapCount == 1) {
                        firstTapTime = (int) System.currentTimeMillis();
                    } else if (tapCount == 2) {
                        secondTapTime = (int) System.currentTimeMillis();
                        int interval = secondTapTime - firstTapTime;
                        if (interval < 1000) { // 两次敲击的时间间隔小于 1000ms
                            if (remindBean.isRead == 0) { // 未完成的提醒
                                Intent intent = new Intent(RemindDetailActivity.this, AddRemindActivity.class);
                                Bundle budle = new Bundle();
                                budle.putParcelable("remind", remindBean);
                                intent.putExtras(budle);
                                intent.putExtra("fromFlag", 3);
                                startActivity(intent);
                                finish();
                            }
                        }
                        tapCount = 0;
                        firstTapTime = 0;
                        secondTapTime = 0;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            // Returning true consumes every event, including up and cancel, so the view does not
            // go on to its own click handling.
            return true;
        }
    }
}
