/*
 * Shows a notice attachment in a chat-course layout, replacing the parent's layout and fill rules
 * while keeping its view lookup and click handling. The parent constructor calls initView, which
 * inflates this layout and finds the shared child views. setData then fills those views for each
 * notice, and init applies night-mode colors and backgrounds.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeManager;
import com.elnoren.mobile.notify.NoticeInfo;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;

public class ChatCourseNoticeView extends NoticeAttachmentView {
    /**
     * Assigned from initView while the parent constructor is still running; because it has no
     * field initializer, that assignment survives this class's own field setup.
     */
    private View mainContentView;

    public ChatCourseNoticeView(Context context) {
        super(context);
    }

    public ChatCourseNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        // The parent's initView is replaced, so the inherited context, inflater and contentView
        // must all be set here before findViews uses them.
        this.context = context;
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.view_attachment_chat_course, null);
        contentView.setMinimumHeight(DisplayUtils.dpToPx(this.context, 70));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(contentView, params);
        findViews(contentView);

        mainContentView = contentView.findViewById(R.id.vMainContent);
    }

    @Override
    protected void setData(NoticeInfo notice) {
        // Icon, type label and text line are always made visible, unlike the parent's rules that
        // hide empty parts.
        iconView.setVisibility(View.VISIBLE);
        if ("topicDiscuss".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.ic_topic_discuss);
        } else if ("homework".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.ic_homework);
        } else {
            iconView.setImageResource(R.drawable.icon_att_notice);
        }

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getTypeLabel(notice));
        contentView3.setVisibility(View.VISIBLE);

        // Text falls back from title to content, and with neither it shows one of two fixed labels
        // depending on whether the notice has images, so the line is never blank.
        if (!StringUtils3.isEmpty(notice.getTitle())) {
            contentView3.setText(notice.getTitle());
        } else if (!StringUtils3.isEmpty(notice.getContent())) {
            contentView3.setText(notice.getContent());
        } else {
            if (notice.getImgs() != null && !notice.getImgs().isEmpty()) {
                contentView3.setText("图片");
            } else {
                contentView3.setText("附件");
            }
        }
    }

    @Override
    public void init() {
        rlContainer.setBackgroundResource(NightModeManager.getNightResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        // Unlike the parent's init, this also recolors the inner content block found in initView.
        mainContentView.setBackgroundResource(NightModeManager.getNightResourceId(context, R.color.background));
        titleView.setTextColor(NightModeManager.getNightColor(context, R.color.CommentTextColor));
        contentView3.setTextColor(NightModeManager.getNightColor(context, R.color.CommentTextColor2));
    }
}
