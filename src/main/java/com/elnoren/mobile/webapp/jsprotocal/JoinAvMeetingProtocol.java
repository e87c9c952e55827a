/*
 * Passes the page's raw payload to MeetingLauncher to join an audio/video meeting, dropping calls
 * that come too fast after the last one or carry no data.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.meeting.MeetingLauncher;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;

@ApiInfo(name = "CLIENT_JOIN_AV_MEETING")
public class JoinAvMeetingProtocol extends BaseJsProtocalExecutor {

    public JoinAvMeetingProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {

        // The fast-click check comes first, so a rapid repeat is dropped even when it carries
        // data.
        if(CommonUtils.isFastClick()){
            return;
        }

        if(StringUtils3.isEmpty(data)){
            return;
        }
        MeetingLauncher.joinMeeting(activity,data);
    }
}
