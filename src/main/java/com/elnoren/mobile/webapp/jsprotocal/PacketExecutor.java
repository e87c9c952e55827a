/*
 * Forwards the page's raw parameter string, unparsed, to TextHolder subscribers on the default
 * EventBus; nothing is opened, empty input is not checked and the page gets no reply.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.chat.event.TextHolder;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;

@ApiInfo(name = "CLIENT_OPEN_PACKET")
public class PacketExecutor extends BaseJsProtocalExecutor {

    public PacketExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String json) {
        EventBus.getDefault().post(new TextHolder(json));
    }
}
