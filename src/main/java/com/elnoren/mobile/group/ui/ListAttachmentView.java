/*
 * Binds the first item of an attachment list into a ViewAttachment and shows a count line below it
 * when there are several items. setAttachments is the single entry point: it sets the bottom
 * margin, refreshes the live status of a chat-course attachment from an optional tracker before
 * binding, and then rebinds the long click. The long click reports that first attachment through
 * the listener given to setOnAttachmentLongClickListener.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.fanya.common.model.LiveStatus;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.widget.ChatCourseAttachmentView;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatusTracker;

import java.util.List;

/**
 * 列表附件显示
 * 只显示第一个附件,多个附件时显示总个数
 */
public class ListAttachmentView extends FrameLayout {

    /**
     * Kept for inflating the layout and for converting dp values to pixels.
     */
    private Context context;

    private ViewAttachment attachmentView;
    private TextView contentText;

    /**
     * Read at click time, so a listener set after setAttachments still receives clicks.
     */
    private OnAttachmentLongClickListener longClickListener;

    public ListAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public ListAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so initView runs exactly once per instance.
     */
    public ListAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with a null root discards the layout root's layout_ attributes, and addView
        // then gives the container FrameLayout's default match_parent parameters.
        View container = LayoutInflater.from(context).inflate(R.layout.layout_list_attachmentview, null);
        attachmentView = (ViewAttachment) container.findViewById(R.id.attachment);
        contentText = (TextView) container.findViewById(R.id.tvContent);

        addView(container);
    }

    /**
     * @param attachments 附件列表,为空时隐藏
     * @param tracker     用于获取直播实时状态,可为空
     */
    public void setAttachments(List<Attachment> attachments, @Nullable LiveStatusTracker tracker) {
        // The child views keep their previous binding and listener; only this view is hidden.
        if (attachments == null || attachments.isEmpty()) {
            setVisibility(View.GONE);
        }else {
            // The cast requires the attachment view's parent in the layout to give it margin
            // parameters.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) attachmentView.getLayoutParams();
            // With 3 attachments the text reads "共有3个附件" and the margin is 0 because the text sits
            // below; with 1 the text is hidden and the margin is 10 dp converted to pixels.
            if (attachments.size() > 1) {
                params.bottomMargin = 0;
                contentText.setText("共有" + attachments.size() + "个附件");
                contentText.setVisibility(View.VISIBLE);
            } else {
                contentText.setVisibility(View.GONE);
                params.bottomMargin = DensityUtil.dpToPx(context, 10.0F);
            }
            attachmentView.setLayoutParams(params);
            //获取相应附件
            final Attachment attachment = attachments.get(0);
            //获取直播的实时状态
            if (tracker != null && attachment.getAttachmentType() == 15) {
                AttChatCourse chatCourse = attachment.getAtt_chat_course();
                if (chatCourse.getType() == 4) {
                    LiveParams liveParams = chatCourse.getLiveParams();
                    if (liveParams != null) {
                        LiveStatus liveStatus = tracker.getStatusByStream(liveParams.getStreamName(), liveParams.getVdoid());
                        chatCourse.setLiveStatus(liveStatus);
                    }
                }
            }
            attachmentView.setAttachment(attachment, true);
            // Course views whose course type is not 4 get their live-status area hidden after
            // binding.
            if (attachmentView.dataView instanceof ChatCourseAttachmentView) {
                ChatCourseAttachmentView view = (ChatCourseAttachmentView) attachmentView.dataView;
                if (attachment.getAtt_chat_course().getType() != 4) {
                    view.hideLiveStatus();
                }
            }
            // A new listener replaces the old one on each call and captures the attachment bound
            // here.
            attachmentView.setOnContentLongClickListener(new ViewAttachment.OnContentLongClickListener() {
                @Override
                public void onContentLongClick() {
                    if (longClickListener != null) {
                        longClickListener.onAttachmentLongClick(attachment);
                    }
                }
            });
            // Visibility is restored here because an earlier empty list may have set the view to
            // GONE.
            setVisibility(View.VISIBLE);
        }
    }

    public void setOnAttachmentLongClickListener(OnAttachmentLongClickListener listener) {
        longClickListener = listener;
    }

    public interface OnAttachmentLongClickListener {
        void onAttachmentLongClick(Attachment attachment);
    }
}
