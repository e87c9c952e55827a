package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.FileAttachmentView;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.ui.OpenRedPacketActivity;
import com.gartetor.util.StringUtils3;

/**
 * Card for a red packet (type 19) in an attachment list: the packet's title; a tap opens the
 * packet, as the red packet card does outside a chat.
 */
public class ChatExtensionAttachmentView extends FileAttachmentView {

    public ChatExtensionAttachmentView(Context context) {
        super(context, R.drawable.item_chat_red_packet, "红包");
    }

    @Override
    public void bindData() {
        super.bindData();
        final AttRedPacket redPacket = attachment == null ? null : attachment.getAtt_red_packet();
        if (redPacket == null) {
            return;
        }
        if (!StringUtils3.isEmpty(redPacket.getTitle())) {
            titleView.setText(redPacket.getTitle());
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // opened here: the cards' default listener (AttachmentOpener) opens missions, not red packets
                Intent intent = new Intent(getContext(), OpenRedPacketActivity.class);
                intent.putExtra("redPacketId", redPacket.getId());
                intent.putExtra("animType", -1);
                getContext().startActivity(intent);
            }
        });
    }
}
