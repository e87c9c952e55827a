/*
 * Binds a list of reminders to recycled list rows. Each row gets a checkbox state from a parallel
 * list, a date header shown only when its calendar day differs from the row above, a styled time
 * label, up to three image thumbnails looked up per reminder, and at most one card built from the
 * reminder's attachment JSON. Callers must supply `checkedStates` with an entry for every reminder
 * position before the list draws. The two setters only swap references and do not call
 * `notifyDataSetChanged`.
 */
package com.elnoren.reminder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.attachment.ImageAttDao;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.bean.Attachment;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.callback.RemindDispatcher;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.reminder.storage.ImageLoader2;
import com.elnoren.reminder.storage.RemindConstants;
import com.elnoren.reminder.storage.RemindTimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The rows assume `reminders` is sorted by happen time, because header visibility compares each
 * row only with the one directly before it.
 */
public class ReminderAdapter extends BaseAdapter {

    private int editMode;
    private Context context;
    private List<RemindBean> reminders;
    /**
     * Indexed by the same position as `reminders`, so its size must be at least the reminder count
     * or `getView` throws.
     */
    private List<Boolean> checkedStates;

    public ReminderAdapter(Context context, List<RemindBean> reminders) {
        this.context = context;
        this.reminders = reminders;
    }

    public void setCheckedStates(List<Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setReminders(List<RemindBean> reminders) {
        this.reminders = reminders;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never calls `getView` or touches
        // `checkedStates` in that state.
        return reminders == null ? 0 : reminders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the `RemindBean` at the position, or null while no list is set.
        return reminders == null ? null : reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the reminder's own id, so ids shift when the list is
        // replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder viewHolder;
        // A fresh row is inflated once and its child views are cached in a `ViewHolder` stored as
        // the tag; recycled rows reuse that holder instead of calling `findViewById` again.
        if (convertView == null) {
            v = View.inflate(context, R.layout.item_group_edit, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) v.findViewById(R.id.group_edit_item_cb);
            viewHolder.headerBox = (LinearLayout) v.findViewById(R.id.item_box_header);
            viewHolder.dateText = (TextView) v.findViewById(R.id.item_box_date);
            viewHolder.clockIcon = (ImageView) v.findViewById(R.id.item_box_clock_icon);
            viewHolder.timeText = (TextView) v.findViewById(R.id.item_box_time);
            viewHolder.contentText = (TextView) v.findViewById(R.id.item_remind_content);
            viewHolder.imageContainer = (LinearLayout) v.findViewById(R.id.item_box_img_container);
            viewHolder.attContainer = (LinearLayout) v.findViewById(R.id.item_box_att_container);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }

        // Throws if `checkedStates` is null or shorter than the position.
        viewHolder.checkBox.setChecked(checkedStates.get(position));
        // The first pass styles by read state: `isRead == 1` gives the past background and grey
        // clock, and any other value gives the pending background and blue clock.
        viewHolder.timeText.setBackgroundResource(
                (reminders.get(position).getIsRead() == 1) ?
                R.drawable.shape_item_time_past_bg :
                R.drawable.shape_item_time_unhappen_bg);
        viewHolder.clockIcon.setImageResource(
                (reminders.get(position).getIsRead() == 1) ?
                R.mipmap.reminder_icon_clock_grey :
                R.mipmap.reminder_icon_clock_blue);
        // Resets the colour and clock visibility to defaults so a recycled row that was previously
        // hidden or greyed starts clean before the overrides below.
        viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.timeWhite));
        viewHolder.clockIcon.setVisibility(View.VISIBLE);
        /*无通知*/
        if (reminders.get(position).getNeedNoti() == 0) {
            viewHolder.timeText.setBackgroundResource(0);
            viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.timeGrey));
            viewHolder.clockIcon.setVisibility(View.GONE);
        }
        /*过去提醒 */
        if (reminders.get(position).getHappenTime() < System.currentTimeMillis()
                && reminders.get(position).getNeedNoti() == 1) {
            viewHolder.timeText.setBackgroundResource(R.drawable.shape_item_time_past_bg);
            viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.timeWhite));
            viewHolder.clockIcon.setImageResource(R.mipmap.reminder_icon_clock_grey);
        }
        // The first row always shows its date header since there is no earlier row to compare
        // against.
        if (position == 0) {
            viewHolder.headerBox.setVisibility(View.VISIBLE);
            viewHolder.dateText.setText(RemindTimeUtils.formatDateWithWeekday(reminders.get(position).getHappenTime()));
            // The displayed time is the formatted date-time string with its first 11 characters
            // dropped.
            viewHolder.timeText.setText(RemindConstants.dateTimeFormat
                    .format(new Date(reminders.get(position).getHappenTime()))
                    .substring(11));
            viewHolder.contentText.setVisibility(TextUtils.isEmpty(reminders.get(position).getRemindContent()) ?
                    View.GONE : View.VISIBLE);
            viewHolder.contentText.setText(reminders.get(position).getRemindContent());
        } else {
            // Two timestamps are on the same day when this year-month-day pattern renders them
            // identically in the default time zone. For example, 09:00 and 18:30 on one day give
            // equal strings, so the second row hides its header.
            DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
            if (formatter.format(new Date(reminders.get(position).getHappenTime()))
                    .equals(formatter.format(new Date(reminders.get(position - 1).getHappenTime())))) {
                // `dateText` is left untouched here because the whole header is hidden.
                viewHolder.headerBox.setVisibility(View.GONE);
            } else {
                viewHolder.headerBox.setVisibility(View.VISIBLE);
                viewHolder.dateText.setText(RemindTimeUtils.formatDateWithWeekday(reminders.get(position).getHappenTime()));
            }
            viewHolder.timeText.setText(RemindConstants.dateTimeFormat
                    .format(new Date(reminders.get(position).getHappenTime()))
                    .substring(11));
            viewHolder.contentText.setVisibility(TextUtils.isEmpty(reminders.get(position).getRemindContent()) ?
                    View.GONE : View.VISIBLE);
            viewHolder.contentText.setText(reminders.get(position).getRemindContent());
        }
        // The image lookup runs on each bind, so scrolling re-queries `ImageAttDao` for every row
        // that comes into view.
        ImageAttDao dao = new ImageAttDao(context);
        List<AttImage> attImages = dao.queryByReminderId(reminders.get(position).getId());
        if (attImages != null && attImages.size() > 0) {
            int margin;
            // Clears thumbnails left in a recycled container before adding this reminder's images.
            viewHolder.imageContainer.removeAllViews();
            viewHolder.imageContainer.setVisibility(View.VISIBLE);
            // With no content text above, images sit flush with no top margin. Otherwise they get
            // a 9dp gap.
            if (viewHolder.contentText.getVisibility() == View.GONE) {
                margin = DensityUtil.dpToPx(context, 0.0F);
            } else {
                margin = DensityUtil.dpToPx(context, 9.0F);
            }
            // At most three thumbnails are added. For example, a reminder with five images shows
            // the first three in query order.
            for (int i = 0, size = attImages.size() > 3 ? 3 : attImages.size();
                 i < size; i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.layout_item_img, null);
                ImageView img = (ImageView) view.findViewById(R.id.item_box_img);
                ImageLoader2.loadImage(context, img, attImages.get(i).getLocalUrl());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, margin, 0, 0);
                viewHolder.imageContainer.addView(view, params);
            }
        } else {
            viewHolder.imageContainer.setVisibility(View.GONE);
        }
        // The attachment card's top margin is 9dp when anything (images or content text) is
        // visible above it, and 0 when it is the first block under the time.
        if (!TextUtils.isEmpty(reminders.get(position).getNoteJsonString())) {
            int margin;
            if (viewHolder.imageContainer.getVisibility() == View.VISIBLE
                    || viewHolder.contentText.getVisibility() == View.VISIBLE) {
                margin = DensityUtil.dpToPx(context, 9.0F);
            } else {
                margin = DensityUtil.dpToPx(context, 0.0F);
            }
            // Old cards from a recycled row are removed first. An attachment type not matched
            // below therefore leaves the container visible but empty.
            viewHolder.attContainer.removeAllViews();
            viewHolder.attContainer.setVisibility(View.VISIBLE);
            // The same JSON string is parsed here for display and passed whole to the dispatcher
            // when the card is tapped.
            Attachment attachment = Attachment.getAttachmentFromJson(reminders.get(position).getNoteJsonString());
            // Type 1 fills the shared note layout from the topic data. The source line names the
            // topic's group.
            if (attachment.getAttachmentType() == 1) {//话题
                String title = attachment.getAtt_topic().getTitle();
                String content = attachment.getAtt_topic().getContent();
                List<String> imgUrl = attachment.getAtt_topic().getImages();
                View view = LayoutInflater.from(context).inflate(R.layout.layout_att_note, null);
                TextView titleTv = (TextView) view.findViewById(R.id.att_title_tv);
                TextView contentTv = (TextView) view.findViewById(R.id.att_content_tv);
                TextView fromTv = (TextView) view.findViewById(R.id.att_from_tv);
                ImageView img = (ImageView) view.findViewById(R.id.att_img_iv);
                // The delete icon in the shared card layout is hidden for list rows.
                view.findViewById(R.id.att_delete_iv).setVisibility(View.GONE);
                // The thumbnail appears only when the first image URL is present and non-empty.
                // Later URLs are ignored.
                if (imgUrl != null && imgUrl.size() > 0 && !TextUtils.isEmpty(imgUrl.get(0))) {
                    img.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(context, img, imgUrl.get(0));
                } else {
                    img.setVisibility(View.GONE);
                }
                // An empty title falls back to a fixed label for this attachment type.
                titleTv.setText(TextUtils.isEmpty(title) ? "话题" : title);
                contentTv.setText(content);
                fromTv.setText("来自-" + attachment.getAtt_topic().getAtt_group().getName() + "-小组");
                // The listener captures the final `position` and reads the reminder from the list
                // at tap time. Because a new listener is set on every bind, a recycled card always
                // refers to its current row.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindDispatcher.getInstance().removeRemind(context, reminders.get(position).getNoteJsonString());
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, margin, 0, 0);
                viewHolder.attContainer.addView(view, params);
            } else if (attachment.getAttachmentType() == 2) {//笔记
                String title = attachment.getAtt_note().getTitle();
                String content = attachment.getAtt_note().getContentTxt();
                List<String> imgUrl = attachment.getAtt_note().getImages();
                View view = LayoutInflater.from(context).inflate(R.layout.layout_att_note, null);
                TextView titleTv = (TextView) view.findViewById(R.id.att_title_tv);
                TextView contentTv = (TextView) view.findViewById(R.id.att_content_tv);
                TextView fromTv = (TextView) view.findViewById(R.id.att_from_tv);
                ImageView img = (ImageView) view.findViewById(R.id.att_img_iv);
                view.findViewById(R.id.att_delete_iv).setVisibility(View.GONE);
                if (imgUrl != null && imgUrl.size() > 0 && !TextUtils.isEmpty(imgUrl.get(0))) {
                    img.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(context, img, imgUrl.get(0));
                } else {
                    img.setVisibility(View.GONE);
                }
                titleTv.setText(TextUtils.isEmpty(title) ? "笔记" : title);
                contentTv.setText(content);
                fromTv.setText("来自-" + attachment.getAtt_note().getCreatorName() + "-的笔记");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindDispatcher.getInstance().removeRemind(context, reminders.get(position).getNoteJsonString());
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, margin, 0, 0);
                viewHolder.attContainer.addView(view, params);
            } else if (attachment.getAttachmentType() == 8) {//通知
                String title = attachment.getAtt_notice().getTitle();
                String content = attachment.getAtt_notice().getContent();
                View view = LayoutInflater.from(context).inflate(R.layout.layout_att_note, null);
                TextView titleTv = (TextView) view.findViewById(R.id.att_title_tv);
                TextView contentTv = (TextView) view.findViewById(R.id.att_content_tv);
                TextView fromTv = (TextView) view.findViewById(R.id.att_from_tv);
                ImageView img = (ImageView) view.findViewById(R.id.att_img_iv);
                view.findViewById(R.id.att_delete_iv).setVisibility(View.GONE);
                titleTv.setText(TextUtils.isEmpty(title) ? "通知" : title);
                contentTv.setText(content);
                fromTv.setText("来自通知");
                img.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindDispatcher.getInstance().removeRemind(context, reminders.get(position).getNoteJsonString());
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, margin, 0, 0);
                viewHolder.attContainer.addView(view, params);
            } else if (attachment.getAttachmentType() == 66) {//直播
                String anchor = attachment.getAtt_live().getUserName();
                View view = LayoutInflater.from(context).inflate(R.layout.layout_att_live, null);
                TextView anchorTv = (TextView) view.findViewById(R.id.att_live_anchor);
                anchorTv.setText(anchor);
                // Unlike the other types, a live attachment's tap shows a notification through the
                // dispatcher instead of removing a reminder.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindDispatcher.getInstance().showNotification(context, reminders.get(position).getNoteJsonString());
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, margin, 0, 0);
                viewHolder.attContainer.addView(view, params);
            }
        } else {
            // With no attachment JSON, the card container is hidden so a recycled row does not
            // show a previous reminder's card.
            viewHolder.attContainer.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Holds the row's child views once they are found, and is kept as the row view's tag so
     * rebinding can skip view lookups.
     */
    public class ViewHolder {
        public CheckBox checkBox;
        public LinearLayout headerBox;
        public TextView dateText;
        public ImageView clockIcon;
        public TextView timeText;
        public TextView contentText;
        public LinearLayout imageContainer;
        public LinearLayout attContainer;
    }
}
