/*
 * Shows a chat attachment inside a speech bubble, turned to match the message's direction.
 * bindAttachment takes a view from AttachmentCache when the cached one is free, and otherwise
 * builds one through createAttachmentView and stores it back in the cache. It then pads the
 * attachment's content on the side the bubble points to and lays the bubble view on top. The cache
 * entry also keeps the content's original padding, so binding the same view again starts from the
 * same base. setOnLongClickListener forwards long presses on the attachment view bound at that
 * time.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentDividerView;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewFactory;
import com.elnoren.mobile.chat.util.AttachmentCache;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.util.DisplayUtils;
import com.hyphenate.chat.EMMessage;

/**
 * A null attachment shows a divider view with no bubble; any other attachment gets a bubble
 * overlay.
 */
public class AttachmentMessageView extends RelativeLayout {

    private AttachmentView attachmentView;
    private View leftBubble;
    private View rightBubble;

    public AttachmentMessageView(Context context) {
        super(context);
        initBubbles();
    }

    public AttachmentMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBubbles();
    }

    /**
     * The two bubbles are built once and reused by every bind; removeAllViews detaches them before
     * they are added again. They are not clickable, so they do not take taps meant for the
     * attachment view drawn below them.
     */
    private void initBubbles() {
        leftBubble = new TextView(getContext());
        leftBubble.setBackgroundResource(R.drawable.chat_im_image_from_bg_normal);
        leftBubble.setClickable(false);

        rightBubble = new TextView(getContext());
        rightBubble.setBackgroundResource(R.drawable.chat_im_att_to_bg_normal);
        rightBubble.setClickable(false);
    }

    public void bindAttachment(Attachment attachment, EMMessage.Direct msgDirection) {
        // Extra content padding on the bubble's pointed side, so the content clears the bubble's
        // tail.
        int delta = DisplayUtils.dpToPx(getContext(), 5);

        // Clearing every child first lets the cached view, the divider or the bubble be added
        // again without an existing parent.
        attachmentView = null;
        removeAllViews();
        if (attachment == null) {
            attachmentView = new AttachmentDividerView(getContext());
            addView(attachmentView);
        } else {
            AttachmentCache.AttachmentEntry entry = AttachmentCache.getInstance().findEntry(attachment);
            // A view can have only one parent, so the cached view is reused only when no other
            // layout holds it. Otherwise a new view is built and replaces the one in the cache.
            if (entry != null && entry.getView() != null && entry.getView().getParent() == null) {
                attachmentView = (AttachmentView) entry.getView();
            } else {
                createAttachmentView(attachment);

                if (entry != null) {
                    // 缓存中的视图无法复用，改存新建的视图
                    entry.setView(attachmentView);
                }
            }

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(attachmentView, params);

            View attachmentContent = attachmentView.getChildAt(0);
            int[] initPositions;
            // The padding is recorded only on the first bind of a cached entry, so the delta is
            // never added twice. For example, with an original left padding of 10 px and a delta
            // of 5 px, every RECEIVE bind gives 15 px, not 15, then 20, and so on.
            if (entry != null) {
                if (entry.getPositions() == null) {
                    entry.setPositions(new int[]{
                            attachmentContent.getPaddingLeft(),
                            attachmentContent.getPaddingTop(),
                            attachmentContent.getPaddingRight(),
                            attachmentContent.getPaddingBottom()
                    });
                }
                initPositions = entry.getPositions();
            } else {
                initPositions = new int[]{
                        attachmentContent.getPaddingLeft(),
                        attachmentContent.getPaddingTop(),
                        attachmentContent.getPaddingRight(),
                        attachmentContent.getPaddingBottom()
                };
            }
            if (msgDirection == EMMessage.Direct.RECEIVE) {
                attachmentContent.setPadding(initPositions[0] + delta, initPositions[1],
                        initPositions[2], initPositions[3]);
                // The bubble is added after the attachment, so it is drawn above it at the same
                // full size.
                addView(leftBubble, params);
            } else {
                attachmentContent.setPadding(initPositions[0], initPositions[1],
                        initPositions[2] + delta, initPositions[3]);
                addView(rightBubble, params);
            }
        }
    }

    /**
     * setAttachment runs before updateView so that the update draws this attachment's data. The
     * first child gets a white background so the content is opaque under the bubble.
     */
    private void createAttachmentView(Attachment attachment) {
        attachmentView = AttachmentViewFactory.create(getContext(), attachment);
        if (attachmentView.getChildCount() > 0)
            attachmentView.getChildAt(0).setBackgroundColor(Color.WHITE);
        attachmentView.setStyle(1);
        attachmentView.setAttachment(attachment);
        attachmentView.updateView();
    }

    /**
     * Call this after bindAttachment. The wrapper is set on the attachment view bound at that
     * moment, and a later bind creates or swaps that view without the wrapper.
     */
    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        if (listener == null) {
            attachmentView.setOnLongClickListener(null);
        } else {
            // The outer listener receives the attachment view instead of this layout, and the
            // press is always consumed.
            attachmentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onLongClick(attachmentView);
                    return true;
                }
            });
        }
    }
}
