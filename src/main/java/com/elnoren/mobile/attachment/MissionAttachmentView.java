/*
 * Renders a mission attachment card with a header image, a title and, for atype 34, a content
 * line. bindData checks for attachment type 30, then sets the header image, the title and content
 * text with line limits, and the remove button, in that order. The content view's original text
 * size and colors are captured once at inflation, so a later bind can restore them after the
 * content-only layout has enlarged and darkened the text. Every accepted bind makes the card
 * clickable and sends clicks to itemClickListener.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttMission;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

public class MissionAttachmentView extends AttachmentView {

    private RelativeLayout containerLayout;
    private ImageView headerImage;
    private TextView titleView;
    private TextView contentView;
    private ImageView removeView;
    /**
     * Holds the layout's content text size in pixels, read once in initViews, used to undo the 14
     * sp override.
     */
    private float defaultContentTextSize;
    /**
     * Holds the layout's content text colors, restored when title and content are both shown.
     */
    private ColorStateList defaultContentTextColors;

    public MissionAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public MissionAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MissionAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_mission, this, true);
        titleView = (TextView) findViewById(R.id.tvMissionTitle);
        headerImage = (ImageView) findViewById(R.id.ivMissionHeader);
        containerLayout = (RelativeLayout) findViewById(R.id.rlContainer);
        contentView = (TextView) findViewById(R.id.tvMissionContent);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        // getTextSize returns pixels, which is why the restore below uses COMPLEX_UNIT_PX and not
        // the sp default.
        defaultContentTextSize = contentView.getTextSize();
        defaultContentTextColors = contentView.getTextColors();
    }

    @Override
    public void bindData() {
        // Requires a mission payload and attachment type 30; otherwise the view is cleared so no
        // stale data remains.
        if (attachment == null || attachment.getAtt_mission() == null || attachment.getAttachmentType() != 30) {
            clear();
            return;
        }
        AttMission att_mission = attachment.getAtt_mission();
        setHeaderImage(att_mission);
        setTitleAndContentTextAndLines(att_mission);
        bindRemoveButton();
        // The view is made clickable right before the check, so the branch always runs.
        this.setClickable(true);
        if (isClickable()) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onAttachmentClick(attachment);
                }
            });
        }
    }

    /**
     * editMode 1 shows the remove icon wired to removeAttachment. Other modes hide it and drop its
     * listener.
     */
    private void bindRemoveButton() {
        if (editMode == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAttachment();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
        }
    }

    private void setHeaderImage(AttMission att_mission) {
        String alogo = att_mission.getAlogo();
        headerImage.setVisibility(VISIBLE);
        // atype 34 always gets the fixed notice icon and ignores alogo.
        if (att_mission.getAtype() == 34) {
            headerImage.setImageResource(R.drawable.icon_att_notice);
        } else {
            // Other types use alogo. A blank logo gets the default picture, and a non-blank one is
            // loaded asynchronously with that picture as the placeholder.
            if (StringUtils3.isBlank(alogo)) {
                headerImage.setImageResource(R.drawable.icon_att_default_pic);
            } else {
                ActivityUtils.loadImage(getContext(), alogo, headerImage, R.drawable.icon_att_default_pic);
            }
        }
    }

    private void setTitleAndContentTextAndLines(AttMission att_mission) {
        String title = att_mission.getTitle();
        String content = att_mission.getContent();
        // Content starts hidden, so for any atype other than 34 it stays hidden for the whole
        // bind.
        contentView.setVisibility(GONE);
        if (StringUtils3.isBlank(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(title);
            // The title starts at one line; only the title-only case below raises it to two.
            titleView.setMaxLines(1);
            titleView.setVisibility(VISIBLE);
        }
        if (att_mission.getAtype() == 34) {
            if (StringUtils3.isBlank(content)) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setVisibility(VISIBLE);
                contentView.setText(content);
            }

            // Title and content both visible: each gets one line, and the content returns to its
            // inflated size and colors.
            if (titleView.getVisibility() == VISIBLE && contentView.getVisibility() == VISIBLE) {
                titleView.setMaxLines(1);
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultContentTextSize);
                contentView.setTextColor(defaultContentTextColors);
                contentView.setMaxLines(1);
            } else if (titleView.getVisibility() == GONE && contentView.getVisibility() == VISIBLE) {
                contentView.setTextSize(14);
                contentView.setTextColor(Color.parseColor("#333333"));
                contentView.setMaxLines(2);
            } else if (contentView.getVisibility() == GONE && titleView.getVisibility() == VISIBLE) {
                titleView.setMaxLines(2);
            }
        }
    }
}
