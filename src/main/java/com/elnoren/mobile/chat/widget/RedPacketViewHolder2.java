package com.elnoren.mobile.chat.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Holds the views of the open-red-packet card (fragment_open_red_packet): the sender's avatar and
 * name, what was sent, the packet's title or tip, the open and close buttons, the link to the
 * packet's details, and the loading indicator.
 */
public class RedPacketViewHolder2 {
    public View mainLayout;
    public View loadingLayout;
    public View closeButton;
    public ImageView avatarView;
    public TextView userNameView;
    public TextView sendDescView;
    public TextView packetTitleView;
    public TextView packetTipView;
    public View openButton;
    public View moreInfoView;

    public RedPacketViewHolder2(View view) {
        mainLayout = view.findViewById(R.id.vgPacketMain);
        loadingLayout = view.findViewById(R.id.vgPacketLoading);
        closeButton = view.findViewById(R.id.btnPacketClose);
        avatarView = (ImageView) view.findViewById(R.id.ivPacketAvatar);
        userNameView = (TextView) view.findViewById(R.id.tvPacketUserName);
        sendDescView = (TextView) view.findViewById(R.id.tvPacketSendDesc);
        packetTitleView = (TextView) view.findViewById(R.id.tvPacketTitle);
        packetTipView = (TextView) view.findViewById(R.id.tvPacketTip);
        openButton = view.findViewById(R.id.btnPacketOpen);
        moreInfoView = view.findViewById(R.id.tvPacketMoreInfo);
    }
}
