package com.elnoren.mobile.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.sdkbase.impl.RKCloudImpl;
import com.calvodor.sdkbase.interfaces.InitCallBack;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the video meeting screen (MeetingActivity) for a meeting number: joinMeeting from a web
 * page's JSON payload, launch to come back to the meeting that the floating window shows.
 */
public class MeetingLauncher {

    public static final String EXTRA_MEETING_NUMBER = "meetingNumber";

    /**
     * data is the page's JSON payload; its "meetingNumber" is the meeting to join. The meeting SDK
     * is signed in with the logged-in user's account first (MeetingFloatWindow.dial needs it).
     */
    public static void joinMeeting(final Activity activity, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            final String meetingNumber = jsonObject.optString("meetingNumber");
            if (meetingNumber.length() == 0) {
                return;
            }
            UserInfo user = LoginSession.getInstance(activity).getUser();
            Uri server = Uri.parse(ApiUrls.getServer());
            RKCloudImpl.rootScheme = server.getScheme();
            RKCloudImpl.setRootHost(server.getHost(), server.getPort());
            RKCloudImpl.init(activity, user == null ? null : user.getName(), user == null ? null : user.getPassword(),
                    new InitCallBack() {
                        @Override
                        public void onSuccess() {
                            RKCloudMeeting.init();
                            launch(activity, meetingNumber);
                        }

                        @Override
                        public void onFail(int errorCode) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void launch(Context context, String meetingNumber) {
        // Named by class name: the meeting screen depends on the meeting SDK, which is brought in
        // apart from its callers (the web app and the floating window).
        Intent intent = new Intent();
        intent.setClassName(context, "com.elnoren.mobile.meeting.MeetingActivity");
        intent.putExtra(EXTRA_MEETING_NUMBER, meetingNumber);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        context.startActivity(intent);
    }
}
