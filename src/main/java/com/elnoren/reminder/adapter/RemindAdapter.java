/*
 * Binds a list of reminders to swipeable list rows and carries out the row actions. fillValues
 * fills each row from its RemindBean, asking RemindDao for the red dot and ImageAttDao for photos,
 * and builds a card from the reminder's JSON attachment. Tapping a row opens details, a long press
 * opens group editing, and swiping from the right shows the delete and mark-done buttons. The list
 * is held by reference, not copied. markDone and deleteRemind remove entries from it and then call
 * notifyDataSetChanged. A date header shows only when a row's day differs from the row above, so
 * rows are grouped by day only when same-day rows sit next to each other.
 */
package com.elnoren.reminder.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.activity.GroupEditActivity;
import com.elnoren.reminder.activity.RemindBoxActivity;
import com.elnoren.reminder.activity.RemindDetailActivity;
import com.elnoren.reminder.attachment.ImageAttDao;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.bean.Attachment;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.callback.RemindDispatcher;
import com.elnoren.reminder.storage.AlarmScheduler;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.reminder.storage.ImageLoader2;
import com.elnoren.reminder.storage.RemindDao;
import com.elnoren.reminder.storage.RemindTimeUtils;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Swipe adapter for the reminder box. Each row is a SwipeLayout whose surface shows the reminder
 * and whose right edge pulls out the action buttons.
 */
public class RemindAdapter extends BaseSwipeAdapter {
    private Context context;
    /**
     * The caller's list, shared by reference. The code removes entries from it in place, so the
     * caller sees those removals.
     */
    private List<RemindBean> remindList;
    /**
     * When this is 0 the mark-done button is shown. The value is also passed to GroupEditActivity
     * and to RemindBoxActivity.loadReminders.
     */
    private int happenFlag;

    /**
     * Either argument may be null for the list. getCount then reports 0 rows, but getItem and the
     * row code would not be safe until a list is set.
     */
    public RemindAdapter(Context context, List<RemindBean> remindList) {
        this.context = context;
        this.remindList = remindList;
    }

    public void setHappenFlag(int happenFlag) {
        this.happenFlag = happenFlag;
    }

    /**
     * Swaps the list reference without refreshing anything. Visible rows change only once
     * notifyDataSetChanged is called.
     */
    public void setRemindList(List<RemindBean> remindList) {
        this.remindList = remindList;
    }

    @Override
    public int getSwipeLayoutResourceId(int paramInt) {
        // BaseSwipeAdapter uses this id to find the SwipeLayout inside each generated row. It must
        // match the id used in fillValues and in item_box_list.
        return R.id.item_sl;
    }

    @Override
    public View generateView(int paramInt, ViewGroup paramViewGroup) {
        // The row is inflated with no parent. All contents are set later in fillValues, which the
        // base adapter calls for both new and recycled rows.
        return View.inflate(this.context, R.layout.item_box_list, null);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return remindList == null ? 0 : remindList.size();
    }

    @Override
    public Object getItem(int position) {
        return remindList == null ? null : remindList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the reminder id, so ids shift after markDone or
        // deleteRemind removes an entry.
        return position;
    }

    /**
     * Rows are recycled, so every branch below sets visibility both ways and clears the containers
     * before adding views. Otherwise a recycled row would keep the header, photos or card of the
     * reminder it showed before.
     */
    @Override
    public void fillValues(final int position, View paramView) {

        final LinearLayout item_box_header = (LinearLayout) paramView.findViewById(R.id.item_box_header);
        final TextView item_box_date = (TextView) paramView.findViewById(R.id.item_box_date);
        final TextView item_box_red_icon = (TextView) paramView.findViewById(R.id.item_box_red_icon);
        final ImageView item_box_clock_icon = (ImageView) paramView.findViewById(R.id.item_box_clock_icon);
        final TextView item_box_time = (TextView) paramView.findViewById(R.id.item_box_time);
        final TextView item_remind_content = (TextView) paramView.findViewById(R.id.item_remind_content);
        final LinearLayout item_box_img_container = (LinearLayout) paramView.findViewById(R.id.item_box_img_container);
        final LinearLayout item_box_att_container = (LinearLayout) paramView.findViewById(R.id.item_box_att_container);

        final SwipeLayout swipeLayout = (SwipeLayout) paramView.findViewById(R.id.item_sl);
        // PullOut slides the bottom_wrapper buttons in from the right edge. With click-to-close
        // on, a tap on an open row shuts it.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, paramView.findViewById(R.id.bottom_wrapper));
        swipeLayout.setClickToClose(true);

        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code treats -1 as the first open-item entry when no row is swiped open. A
                // tap while a row is open only closes the open rows; it opens details only when
                // none is open.
                if (getOpenItems().get(0) != -1) {
                    closeAllItems();
                } else {
                    Intent intent = new Intent(context, RemindDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The position was captured when the row was bound. The bean at that index is
                    // handed to the detail screen as a Parcelable under the key "remind".
                    bundle.putParcelable("remind", remindList.get(position));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        swipeLayout.getSurfaceView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Opens group editing whichever row is pressed; the row's position plays no part.
                openGroupEdit();
                // The long press is reported as consumed, so no click follows it.
                return true;
            }
        });
        swipeLayout.findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes through a confirmation dialog rather than removing the row at
                // once.
                confirmDelete(position);
            }
        });
        // The mark-done button is shown only when happenFlag is 0 and hidden otherwise. Setting it
        // both ways matters because rows are recycled.
        swipeLayout.findViewById(R.id.item_flag_done).setVisibility(happenFlag == 0 ? View.VISIBLE : View.GONE);
        swipeLayout.findViewById(R.id.item_flag_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markDone(position);
            }
        });

        // When needNoti is 0 the time is plain grey text with no background and no clock icon.
        // Otherwise the background and clock colour depend on whether the time has passed. For
        // example, a reminder due an hour ago gets the past background and the grey clock, and one
        // due tomorrow gets the unhappen background and the blue clock.
        if (remindList.get(position).getNeedNoti() == 0) {
            item_box_time.setBackgroundResource(0);
            item_box_time.setTextColor(context.getResources().getColor(R.color.timeGrey));
            item_box_clock_icon.setVisibility(View.GONE);
        } else {
            item_box_time.setBackgroundResource(remindList.get(position).getHappenTime() < System.currentTimeMillis() ? R.drawable.shape_item_time_past_bg : R.drawable.shape_item_time_unhappen_bg);
            item_box_clock_icon.setImageResource(remindList.get(position).getHappenTime() < System.currentTimeMillis() ? R.mipmap.reminder_icon_clock_grey : R.mipmap.reminder_icon_clock_blue);
            item_box_time.setTextColor(context.getResources().getColor(R.color.timeWhite));
            item_box_clock_icon.setVisibility(View.VISIBLE);
        }

        // The red dot is read from the database on every bind, by reminder id. Any non-zero flag
        // shows it.
        RemindDao remindDao = new RemindDao(context);
        item_box_red_icon.setVisibility(remindDao.getRedFlag(remindList.get(position).getId()) == 0 ? View.GONE : View.VISIBLE);

        // The first row always shows a date header, since there is no row above it to compare
        // with.
        if (position == 0) {
            item_box_header.setVisibility(View.VISIBLE);
            item_box_date.setText(RemindTimeUtils.formatDateWithWeekday(remindList.get(position).getHappenTime()));
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            item_box_time.setText(sdf.format(new Date(remindList.get(position).getHappenTime())));
            item_remind_content.setVisibility(TextUtils.isEmpty(remindList.get(position).getRemindContent()) ? View.GONE : View.VISIBLE);
            item_remind_content.setText(remindList.get(position).getRemindContent());

        } else {
            // Two rows share a day when their formatted dates in the default time zone are equal.
            // For example, 09:00 and 18:00 on the same date hide the second header, while 23:59
            // followed by 00:01 shows a new header.
            DateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
            boolean sameDay = format.format(new Date(remindList.get(position).getHappenTime())).equals(
                    format.format(new Date(remindList.get(position - 1).getHappenTime())));

            if (sameDay) {
                item_box_header.setVisibility(View.GONE);
            } else {
                item_box_header.setVisibility(View.VISIBLE);
                item_box_date.setText(RemindTimeUtils.formatDateWithWeekday(remindList.get(position).getHappenTime()));
            }
            // Time of day is shown on a 24-hour clock, e.g. 18:05.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            item_box_time.setText(sdf.format(new Date(remindList.get(position).getHappenTime())));
            item_remind_content.setVisibility(TextUtils.isEmpty(remindList.get(position).getRemindContent()) ? View.GONE : View.VISIBLE);
            item_remind_content.setText(remindList.get(position).getRemindContent());
        }

        // Photos are looked up by reminder id each time the row is bound.
        ImageAttDao imageAttDao = new ImageAttDao(context);
        List<AttImage> atts = imageAttDao.queryByReminderId(remindList.get(position).getId());

        if (atts != null && atts.size() > 0) {
            item_box_img_container.removeAllViews();
            item_box_img_container.setVisibility(View.VISIBLE);

            int image_layout_params_width_topic;
            // The top margin above each thumbnail is 9dp when reminder text sits above it, and 0
            // when the text is hidden. The margin is computed once, so every thumbnail in the row
            // gets the same value.
            if (item_remind_content.getVisibility() == View.GONE) {
                image_layout_params_width_topic = DensityUtil.dpToPx(context, 0.0F);
            } else {
                image_layout_params_width_topic = DensityUtil.dpToPx(context, 9.0F);
            }
            int image_layout_params_width = image_layout_params_width_topic;

            //最多展示三个图片
            int shortImgListSize = atts.size() > 3 ? 3 : atts.size();
            // Only the first three photos are shown, so five photos give three thumbnails. Each
            // thumbnail is loaded from its local path.
            for (int i = 0; i < shortImgListSize; i++) {
                final View attView = LayoutInflater.from(context).inflate(R.layout.layout_item_img, null);
                ImageView imageView = (ImageView) attView.findViewById(R.id.item_box_img);
                //显示图片的配置
                ImageLoader2.loadImage(context, imageView, atts.get(i).getLocalUrl());
                LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageViewLayoutParams.setMargins(0, image_layout_params_width, 0, 0);
                item_box_img_container.addView(attView, imageViewLayoutParams);
            }
        } else {
            item_box_img_container.setVisibility(View.GONE);
        }
        // A non-empty JSON string gives the row one attachment card. The container is emptied
        // first so recycled rows do not stack cards.
        if (!TextUtils.isEmpty(remindList.get(position).getNoteJsonString())) {
            item_box_att_container.removeAllViews();
            item_box_att_container.setVisibility(View.VISIBLE);

            int image_layout_params_width;
            int img_visibility = item_box_img_container.getVisibility();
            int content_visibility = item_remind_content.getVisibility();
            // The card's top margin is 9dp if either the photo strip or the reminder text is
            // visible above it, and 0 if both are gone.
            if (img_visibility == View.VISIBLE || content_visibility == View.VISIBLE) {
                image_layout_params_width = DensityUtil.dpToPx(context, 9.0F);
            } else {
                image_layout_params_width = DensityUtil.dpToPx(context, 0.0F);
            }

            // The JSON is parsed on every bind, and its attachment type picks the card. For any
            // type other than 1, 2, 8 or 66, no card is added and the emptied container stays
            // visible.
            Attachment inboxNoteJsonAttachment = Attachment.getAttachmentFromJson(remindList.get(position).getNoteJsonString());
            if (inboxNoteJsonAttachment.getAttachmentType() == 1) { //TOPIC
                String attTitle = inboxNoteJsonAttachment.getAtt_topic().getTitle();
                String attContent = inboxNoteJsonAttachment.getAtt_topic().getContent();
                List<String> attImage = inboxNoteJsonAttachment.getAtt_topic().getImages();
                final View attView = LayoutInflater.from(context).inflate(R.layout.layout_att_note, null);
                TextView att_title_tv = (TextView) attView.findViewById(R.id.att_title_tv);
                TextView att_content_tv = (TextView) attView.findViewById(R.id.att_content_tv);
                TextView att_from_tv = (TextView) attView.findViewById(R.id.att_from_tv);
                ImageView att_img_iv = (ImageView) attView.findViewById(R.id.att_img_iv);
                // The card layout's delete icon is hidden because the list does not edit
                // attachments.
                attView.findViewById(R.id.att_delete_iv).setVisibility(View.GONE);
                // Only the first image URL is shown, and only when the list has one and it is
                // non-empty. Otherwise the image view is hidden.
                if (attImage != null && attImage.size() > 0 && !TextUtils.isEmpty(attImage.get(0))) {
                    att_img_iv.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(context, att_img_iv, attImage.get(0));
                } else {
                    att_img_iv.setVisibility(View.GONE);
                }

                // An empty title falls back to a fixed label; the other card types use their own
                // fixed labels the same way.
                att_title_tv.setText(TextUtils.isEmpty(attTitle) ? "话题" : attTitle);
                att_content_tv.setText(attContent);
                // The source line is built from the topic's group name.
                att_from_tv.setText("来自-" + inboxNoteJsonAttachment.getAtt_topic().getAtt_group().getName() + "-小组");
                // The listener goes on the row's card container, reached through the surface view.
                // A tap passes the reminder's JSON string to RemindDispatcher.removeRemind.
                swipeLayout.getSurfaceView().findViewById(R.id.item_box_att_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindDispatcher.getInstance().removeRemind(context, remindList.get(position).getNoteJsonString());
                    }
                });

                LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageViewLayoutParams.setMargins(0, image_layout_params_width, 0, 0);

                item_box_att_container.addView(attView, imageViewLayoutParams);
            } else if (inboxNoteJsonAttachment.getAttachmentType() == 2) { //NOTE
                String attTitle = inboxNoteJsonAttachment.getAtt_note().getTitle();
                String attContent = inboxNoteJsonAttachment.getAtt_note().getContentTxt();
                List<String> attImage = inboxNoteJsonAttachment.getAtt_note().getImages();
                final View attView = LayoutInflater.from(context).inflate(R.layout.layout_att_note, null);
                TextView att_title_tv = (TextView) attView.findViewById(R.id.att_title_tv);
                TextView att_content_tv = (TextView) attView.findViewById(R.id.att_content_tv);
                TextView att_from_tv = (TextView) attView.findViewById(R.id.att_from_tv);
                ImageView att_img_iv = (ImageView) attView.findViewById(R.id.att_img_iv);
                attView.findViewById(R.id.att_delete_iv).setVisibility(View.GONE);
                if (attImage != null && attImage.size() > 0 && !TextUtils.isEmpty(attImage.get(0))) {
                    att_img_iv.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(context, att_img_iv, attImage.get(0));
                } else {
                    att_img_iv.setVisibility(View.GONE);
                }

                att_title_tv.setText(TextUtils.isEmpty(attTitle) ? "笔记" : attTitle);
                att_content_tv.setText(attContent);
                att_from_tv.setText("来自-" + inboxNoteJsonAttachment.getAtt_note().getCreatorName() + "-的笔记");
                swipeLayout.getSurfaceView().findViewById(R.id.item_box_att_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindDispatcher.getInstance().removeRemind(context, remindList.get(position).getNoteJsonString());
                    }
                });

                LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageViewLayoutParams.setMargins(0, image_layout_params_width, 0, 0);

                item_box_att_container.addView(attView, imageViewLayoutParams);
            } else if (inboxNoteJsonAttachment.getAttachmentType() == 8) { //Notice
                String attTitle = inboxNoteJsonAttachment.getAtt_notice().getTitle();
                String attContent = inboxNoteJsonAttachment.getAtt_notice().getContent();
                final View attView = LayoutInflater.from(context).inflate(R.layout.layout_att_note, null);
                TextView att_title_tv = (TextView) attView.findViewById(R.id.att_title_tv);
                TextView att_content_tv = (TextView) attView.findViewById(R.id.att_content_tv);
                TextView att_from_tv = (TextView) attView.findViewById(R.id.att_from_tv);
                ImageView att_img_iv = (ImageView) attView.findViewById(R.id.att_img_iv);
                attView.findViewById(R.id.att_delete_iv).setVisibility(View.GONE);
                att_title_tv.setText(TextUtils.isEmpty(attTitle) ? "通知" : attTitle);
                att_content_tv.setText(attContent);
                att_from_tv.setText("来自通知");
                att_img_iv.setVisibility(View.GONE);
                swipeLayout.getSurfaceView().findViewById(R.id.item_box_att_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindDispatcher.getInstance().removeRemind(context, remindList.get(position).getNoteJsonString());
                    }
                });

                LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageViewLayoutParams.setMargins(0, image_layout_params_width, 0, 0);

                item_box_att_container.addView(attView, imageViewLayoutParams);
            } else if (inboxNoteJsonAttachment.getAttachmentType() == 66) { //LIVE
                String anchor = inboxNoteJsonAttachment.getAtt_live().getUserName();
                final View attView = LayoutInflater.from(context).inflate(R.layout.layout_att_live, null);
                TextView att_live_anchor = (TextView) attView.findViewById(R.id.att_live_anchor);
                att_live_anchor.setText(anchor);
                swipeLayout.getSurfaceView().findViewById(R.id.item_box_att_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other cards, a tap here calls showNotification with the JSON
                        // string instead of removeRemind.
                        RemindDispatcher.getInstance().showNotification(context, remindList.get(position).getNoteJsonString());
                    }
                });

                LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageViewLayoutParams.setMargins(0, image_layout_params_width, 0, 0);

                item_box_att_container.addView(attView, imageViewLayoutParams);
            }

        } else {
            // Without a JSON attachment the card area is hidden.
            item_box_att_container.setVisibility(View.GONE);
        }
    }

    /**
     * 跳到分组编辑
     */
    public void openGroupEdit() {
        // happenFlag is passed on so the group editor receives the same value this adapter holds.
        Intent intent = new Intent(context, GroupEditActivity.class);
        intent.putExtra("happenFlag", happenFlag);
        context.startActivity(intent);
    }

    /**
     * 标完成
     */
    public void markDone(int position) {
        // Marks the reminder at this position as done and removes it from the list. A repeating
        // reminder is first copied forward to its next time.
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        if (remindList.get(position).getRemindTime() > 0) {
            // For a repeating reminder (remindTime > 0), a new reminder is scheduled at its next
            // time to come (RemindTimeUtils.nextHappenTime): a daily one due today at 09:00 comes
            // back tomorrow at 09:00.
            // This must run before the row is removed, because it reads the row's fields. The next
            // one keeps the reminder's alarm switch, card and photos, as the alert's 完成 does.
            RemindBean next = new RemindBean(0, System.currentTimeMillis(), RemindTimeUtils.nextHappenTime(remindList.get(position).getHappenTime(), remindList.get(position).getRemindTime()), remindList.get(position).getRemindTime(), remindList.get(position).getRemindContent(), 0);
            // The new bean's id starts at 0 in its constructor.
            next.setNeedNoti(remindList.get(position).getNeedNoti());
            next.setNoteJsonString(remindList.get(position).getNoteJsonString());
            alarmScheduler.insertRemind(next);
            ImageAttDao imageAttDao = new ImageAttDao(context);
            // The photos are read by the old reminder's id. They are then pointed at whatever id
            // next holds after insertRemind, and inserted again under it.
            List<AttImage> images = imageAttDao.queryByReminderId(remindList.get(position).getId());
            if (images != null) {
                for (AttImage image : images) {
                    image.setReminderId(next.getId());
                }
            }
            imageAttDao.insertAll(images);
        }
        // The done row's status is set to 1 in storage before it is dropped from the shared list.
        // Reversing these steps would update whichever reminder moved into this index.
        alarmScheduler.updateStatus(remindList.get(position), 1);
        remindList.remove(position);
        notifyDataSetChanged();
        // The reload runs only when the adapter sits in RemindBoxActivity; any other context keeps
        // the list as it stands after the removal.
        if (context instanceof RemindBoxActivity) {
            // A repeating one's next time is listed at once, in its place by time.
            ((RemindBoxActivity) context).loadReminders(happenFlag);
        }
        // Closes any row left open so the next tap is not taken as a close.
        closeAllItems();

    }

    /**
     * 确认删除
     */
    public void confirmDelete(final int position) {
        // Open rows are closed first. The id is read now, while the position still points at the
        // row the user swiped.
        closeAllItems();
        final int remindId = remindList.get(position).getId();
        // The dialog's button labels and message are fixed strings. Only the positive button
        // deletes.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("真的要删除该提醒吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The box lists its reminders again on resume (an alert shown over it), so the
                        // reminder chosen is found by its id rather than by the row it stood in.
                        for (int i = 0; i < remindList.size(); i++) {
                            if (remindList.get(i).getId() == remindId) {
                                // deleteRemind gets the index where the id was found now, not the
                                // row index from when the dialog opened. If no entry has that id,
                                // nothing is deleted.
                                deleteRemind(i);
                                return;
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only dismisses the dialog; the list and storage are left as
                        // they are.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 删除当前提醒
     */
    public void deleteRemind(int position) {
        // The position must be valid in the list as it stands now. The reminder is removed from
        // storage through AlarmScheduler, then from the shared list, and the rows are refreshed.
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.deleteRemind(remindList.get(position));
        remindList.remove(position);
        notifyDataSetChanged();
    }
}
