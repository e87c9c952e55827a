/*
 * Chat variant of the red-packet card. It inflates its own layout, shows the packet title, and on
 * click always posts a ContextStringHolder with the packet id instead of opening an activity.
 * seeDetailsView is public so callers can reach the details row; this class sets no listener on
 * it. Non-red-packet input hides the card and clears its listeners.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.event.ContextStringHolder;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;

import org.greenrobot.eventbus.EventBus;

public class RedPacketChatAttachmentView extends ViewAttachment {
    private LayoutInflater inflater;
    private TextView titleView;
    public View seeDetailsView;

    public RedPacketChatAttachmentView(Context context, int defStyle) {
        super(context);
        inflateLayout(context);
    }

    public RedPacketChatAttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflater = LayoutInflater.from(context);
        // The parent is null at inflate time; the LinearLayout params below set full width and
        // content height.
        contentView = inflater.inflate(R.layout.view_attachment_red_packet_for_chat, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);
        bindViews(contentView);
    }

    private void bindViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        seeDetailsView = rootView.findViewById(R.id.llSeeDetails);
    }

    @Override
    public void setAttachment(Attachment att, boolean needEvent) {
        // Type 19 together with non-null red-packet data is the only case that shows the card.
        if (att != null && att.getAttachmentType() == 19
                && att.getAtt_red_packet() != null) {
            final AttRedPacket redPacket = att.getAtt_red_packet();
            contentView.setVisibility(View.VISIBLE);
            titleView.setText(redPacket.getTitle());
            // With needEvent false only the title is refreshed, and existing listeners are left in
            // place.
            if (!needEvent) {
                return;
            }
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ContextStringHolder(getContext(), redPacket.getId()));
                }
            });
            contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (contentLongClickListener != null) {
                        contentLongClickListener.onContentLongClick();
                    }
                    // Returning true marks the long press handled, so no click follows it even
                    // without a listener.
                    return true;
                }
            });
        } else {
            // Hiding the card and nulling both listeners keeps a reused view from posting an
            // earlier packet's id.
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
        }
    }
}
