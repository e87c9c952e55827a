/*
 * Shows a reminder attachment card. The constructors inflate the layout and bind its views, and
 * setAttachment fills the due time and text for type code 27 with a non-null reminder, hiding the
 * card otherwise. When clickable, a tap opens the reminder details through RemindHelper using the
 * reminder's creation time, due time and content. A long press is forwarded to the inherited
 * contentLongClickListener. init recolors the card for night mode and is a separate call after
 * construction.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.main.NightModeManager;
import com.elnoren.reminder.storage.RemindHelper;
import com.gartetor.util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 提醒
 */
public class RemindAttachmentView extends ViewAttachment {
    private Context context;
    private LayoutInflater inflater;
    private TextView timeView;
    private TextView titleView;
    private TextView showTimeTagView;
    private ImageView imageView;
    private View rlContainer;
    private View mainContent;

    public View getRlcontainer() {
        return rlContainer;
    }

    public RemindAttachmentView(Context context) {
        super(context);
        initView(context);
    }

    public RemindAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // 附件布局
        contentView = inflater.inflate(R.layout.accessory_remind, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, params);

        bindViews(contentView);
        // The minimum height goes on the inner vMainContent view rather than on contentView, so it
        // can only be set after bindViews has looked that view up.
        mainContent.setMinimumHeight(DisplayUtils.dip2px(this.context, 70F));
    }

    private void bindViews(View view) {
        // 附件View
        mainContent = view.findViewById(R.id.vMainContent);
        imageView = (ImageView) view.findViewById(R.id.ivImage);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        rlContainer = view.findViewById(R.id.rlcontainer);
        showTimeTagView = (TextView) view.findViewById(R.id.tvShowTimeTag);
    }


    @Override
    public void setAttachment(Attachment attachment, boolean clickable) {
        if (attachment != null && attachment.getAttachmentType() == 27 &&
                attachment.getAtt_remind() != null) {
            final AttRemind remind = attachment.getAtt_remind();
            // Visibility is forced on here because the same view may have been hidden by an
            // earlier bind that had no reminder.
            contentView.setVisibility(View.VISIBLE);
            formatHappenTime(remind);
            timeView.setText(formatHappenTime(remind));
            titleView.setText(remind.getRemindContent());
            if (clickable) {
                contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       RemindHelper.openRemindDetail(context, remind.getCreatTime(), remind.getHappenTime(), remind.getRemindContent());
                    }
                });

                contentView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (contentLongClickListener != null) {
                            contentLongClickListener.onContentLongClick();
                        }
                        return true;
                    }
                });
            }else {
                contentView.setOnClickListener(null);
                contentView. setOnLongClickListener(null);
            }
        } else {
            contentView.setVisibility(View.GONE);
            contentView.setOnLongClickListener(null);
        }
    }
    public void init() {
        rlContainer.setBackgroundResource(NightModeManager.getDrawableId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeManager.getColor(context, R.color.CommentTextColor));
        timeView.setTextColor(NightModeManager.getColor(context, R.color.CommentTextColor2));
        showTimeTagView.setTextColor(NightModeManager.getColor(context, R.color.CommentTextColor2));
    }
    /**
     * Treats getHappenTime as epoch milliseconds, as java.util.Date does. It formats the time in
     * the device's default time zone as year, month and day, then the 24-hour hour and minute. A
     * new SimpleDateFormat is built on each call, so no formatter instance is shared between
     * calls.
     */
    private String formatHappenTime(AttRemind remind){
        long timeStamp = remind.getHappenTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd HH:mm");
        return sdf.format(new Date(timeStamp));
    }
}
