package com.elnoren.mobile.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the video meeting screen (MeetingActivity) for a meeting number: joinMeeting from a web
 * page's JSON payload, launch to come back to the meeting that the floating window shows.
 */
public class MeetingLauncher {

    public static final String EXTRA_MEETING_NUMBER = "meetingNumber";

    /**
     * data is the page's JSON payload; its "meetingNumber" is the meeting to join.
     */
    public static void joinMeeting(Activity activity, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String meetingNumber = jsonObject.optString("meetingNumber");
            if (meetingNumber.length() == 0) {
                return;
            }
            launch(activity, meetingNumber);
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
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
