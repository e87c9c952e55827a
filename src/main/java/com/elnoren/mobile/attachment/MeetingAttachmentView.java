/*
 * Backs a meeting attachment card that inflates its layout and looks up title, content, container
 * and remove views. bindData accepts only attachment type 36 with a meeting payload and clears the
 * view for anything else. For a valid attachment it sets remove-button visibility and its handler
 * from editMode, then installs a card click listener that hands the attachment to
 * itemClickListener.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class MeetingAttachmentView extends AttachmentView {

    private View containerView;
    public View getRlcontainer() {
        return containerView;
    }

    private Context context;
    private TextView titleView;
    private TextView contentView;
    private ImageView removeView;
    public MeetingAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public MeetingAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeetingAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before the findViewById calls below can find
        // its children.
        LayoutInflater.from(context).inflate(R.layout.attachment_view_meeting,this,true);
        this.context = context;
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        containerView = findViewById(R.id.rlcontainer);
        removeView = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void bindData() {
        // Any mismatch (null attachment, wrong type or missing meeting payload) clears the view
        // and returns, so a recycled card never shows the previous meeting.
        if (attachment == null || attachment.getAttachmentType() != 36 || attachment.getAtt_meeting() == null) {
            clear();
            return;
        }
        // editMode 1 shows the remove icon and routes taps to removeAttachment.
        if (editMode == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAttachment();
                }
            });
        } else {
            // In any other mode the icon is hidden and its listener cleared, so a rebind cannot
            // leave an earlier handler active.
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
        }
        // A whole-card click is forwarded only when itemClickListener is set.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null) {
                    itemClickListener.onAttachmentClick(attachment);
                }
            }
        });
    }

}
