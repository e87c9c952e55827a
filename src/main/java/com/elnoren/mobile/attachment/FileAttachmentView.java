/*
 * Inflates one layout into each card and keeps its icon, title and remove views. bindData() then
 * repaints those views from the icon and title fixed by the constructor, shows or hides the remove
 * button by edit mode, and sets the tap handler. A subclass only passes its own icon and title,
 * or, as the image card does, calls bindData() first and then overwrites titleView and iconView.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;

/**
 * Card for a file attachment (type 17): an icon and a title, with a remove button in edit mode.
 * The attachment kinds whose payload the attachment model does not carry (documents, audio,
 * video, questions, votes, ...) are this card with their own icon and title.
 */
public class FileAttachmentView extends AttachmentView {

    private View containerView;
    protected ImageView iconView;
    protected TextView titleView;
    private ImageView removeView;
    /**
     * Fixed per card class and set only in the constructor, so every card of one class shows the
     * same icon and title whatever its attachment is.
     */
    private final int iconResId;
    private final String title;

    public FileAttachmentView(@NonNull Context context) {
        this(context, R.drawable.item_att_file, "文件");
    }

    /**
     * Inflating with attachToRoot true makes the layout children of this card, which is why
     * findViewById on the card itself finds the four views just after it.
     */
    protected FileAttachmentView(@NonNull Context context, int iconResId, String title) {
        super(context, null, 0);
        this.iconResId = iconResId;
        this.title = title;
        LayoutInflater.from(context).inflate(R.layout.attachment_view_file, this, true);
        containerView = findViewById(R.id.rlcontainer);
        iconView = (ImageView) findViewById(R.id.ivIcon);
        titleView = (TextView) findViewById(R.id.tvTitle);
        removeView = (ImageView) findViewById(R.id.iv_remove);
    }

    public View getRlcontainer() {
        return containerView;
    }

    @Override
    public void bindData() {
        // With no attachment only the card's own click and long-click listeners are reset; the
        // child views keep whatever they last showed.
        if (attachment == null) {
            clear();
            return;
        }
        // Cancels any Glide load still aimed at the icon, such as a picture requested for the
        // attachment a recycled card showed before, so it cannot replace the fixed icon later.
        Glide.with(getContext()).clear(iconView);
        iconView.setImageResource(iconResId);
        titleView.setText(title);
        // Only status 1 shows the button; any other status hides it and detaches its listener, so
        // a hidden button cannot fire a remove.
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
        // 防抖动
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attachment field is read when the tap happens, not when the listener is set,
                // so it opens whatever attachment the card holds at that moment.
                if (!CommonUtils.isFastClick() && itemClickListener != null) {
                    itemClickListener.onAttachmentClick(attachment);
                }
            }
        });
    }
}
