package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

/**
 * Card for a course sent into a chat (type 15): logo, title, subtitle and, as the extra line, the
 * card's status tip. A tap opens the course page in the web viewer.
 */
public class ChatAttachmentView extends AttachmentView {

    private View containerView;
    protected ImageView iconView;
    protected TextView titleView;
    protected TextView subTitleView;
    /** The status tip line under the texts; hosts that show the card as a preview hide it. */
    public View extraView;
    protected TextView liveStatusView;
    private ImageView removeView;

    public ChatAttachmentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_chat, this, true);
        containerView = findViewById(R.id.rlcontainer);
        iconView = (ImageView) findViewById(R.id.ivImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        subTitleView = (TextView) findViewById(R.id.tvContent);
        extraView = findViewById(R.id.tvExtra);
        liveStatusView = (TextView) findViewById(R.id.tvLiveStatus);
        removeView = (ImageView) findViewById(R.id.iv_remove);
    }

    public View getRlcontainer() {
        return containerView;
    }

    /**
     * Hides the status tip and the live status line.
     */
    public void hideExtraViews() {
        extraView.setVisibility(GONE);
        liveStatusView.setVisibility(GONE);
    }

    @Override
    public void bindData() {
        final AttChatCourse course = attachment == null ? null : attachment.getAtt_chat_course();
        if (course == null) {
            clear();
            return;
        }
        ActivityUtils.loadImage(getContext(), course.getLogo(), iconView, R.drawable.icon_att_app_tag);
        setText(titleView, course.getTitle());
        setText(subTitleView, course.getSubTitle());
        setText((TextView) extraView, course.getCardStatusTip());
        bindRemoveButton();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // the cards' default listener (AttachmentOpener) opens missions only, not a course's page
                if (itemClickListener != null && attachment.getAtt_mission() != null) {
                    itemClickListener.onAttachmentClick(attachment);
                } else {
                    openCourse(course);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (contentLongClickListener != null) {
                    contentLongClickListener.onContentLongClick();
                }
                return true;
            }
        });
    }

    protected void openCourse(AttChatCourse course) {
        openCourse(getContext(), course);
    }

    /**
     * Opens the course's page with the toolbar it asks for; a course without a URL opens nothing.
     */
    public static void openCourse(Context context, AttChatCourse course) {
        if (StringUtils3.isEmpty(course.getUrl())) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setTitle(course.getTitle());
        params.setUrl(course.getUrl());
        params.setToolbarType(course.getToolbarType());
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    protected void bindRemoveButton() {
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

    protected static void setText(TextView view, String text) {
        if (StringUtils3.isEmpty(text)) {
            view.setVisibility(GONE);
        } else {
            view.setText(text);
            view.setVisibility(VISIBLE);
        }
    }
}
