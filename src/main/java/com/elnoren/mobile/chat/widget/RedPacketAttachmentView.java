/*
 * Shows a red-packet card inside a ViewAttachment. The constructors inflate a layout, add it at
 * full width and cache the title and content views. setAttachment fills and wires the card only
 * for type 19 attachments that carry red-packet data; any other input hides the card and removes
 * its listeners. The inherited `from` value picks the look and click action. With
 * Constants.CODE_15 only the title is set, and a click posts a ContextStringHolder on EventBus.
 * Otherwise the card background, a fixed title and the packet title as content are set, and a
 * click starts OpenRedPacketActivity.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.event.ContextStringHolder;
import com.elnoren.mobile.chat.ui.OpenRedPacketActivity;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;

import org.greenrobot.eventbus.EventBus;

public class RedPacketAttachmentView extends ViewAttachment {

    private LayoutInflater inflater;

    private View rootView;
    private TextView titleView;
    private TextView contentView2;
    public RedPacketAttachmentView(Context context, int defStyle) {
        super(context);
        inflateLayout(context);
    }

    public RedPacketAttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflater = LayoutInflater.from(context);
        // The layout is inflated with a null parent, so addView supplies the layout params:
        // MATCH_PARENT width and WRAP_CONTENT height.
        contentView = inflater.inflate(R.layout.view_attachment_red_packet, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);
        bindViews(contentView);
    }

    private void bindViews(View rootView) {
        // The `rootView` field holds the vRoot child, not the inflated root; the parameter shadows
        // the field inside this method.
        this.rootView = rootView.findViewById(R.id.vRoot);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        contentView2 = (TextView) rootView.findViewById(R.id.tvContent);
    }

    @Override
    public void setAttachment(Attachment att, boolean needEvent) {
        if (att != null && att.getAttachmentType() == 19
                && att.getAtt_red_packet() != null) {
            final AttRedPacket redPacket = att.getAtt_red_packet();
            contentView.setVisibility(View.VISIBLE);
            // Outside CODE_15 the packet title moves into the content line and the title shows a
            // fixed string resource.
            if (from != Constants.CODE_15) {
                rootView.setBackgroundResource(R.drawable.bg_red_packet_card);
                titleView.setText(R.string.attach_red_packet);
                contentView2.setText(redPacket.getTitle());
            } else {
                titleView.setText(redPacket.getTitle());
            }
            // Returning here skips listener setup, and any listeners already on contentView stay
            // as they are.
            if (!needEvent) {
                return;
            }
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (from == Constants.CODE_15) {
                        // The event carries only the context and packet id; subscribers decide
                        // what opening means.
                        EventBus.getDefault().post(new ContextStringHolder(getContext(), redPacket.getId()));
                    } else {
                        Intent intent = new Intent(getContext(), OpenRedPacketActivity.class);
                        // The activity gets the packet id and an animType of -1.
                        intent.putExtra("redPacketId", redPacket.getId());
                        intent.putExtra("animType", -1);
                        getContext().startActivity(intent);
                    }
                }
            });
            contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (contentLongClickListener != null) {
                        contentLongClickListener.onContentLongClick();
                    }
                    // Returning true consumes the long press even when no listener is set, so no
                    // click fires after it.
                    return true;
                }
            });
        } else {
            // The card is hidden and both listeners cleared, so a reused view cannot act on a
            // previous packet.
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
        }
    }
}
