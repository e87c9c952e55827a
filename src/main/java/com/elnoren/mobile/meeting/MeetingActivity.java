package com.elnoren.mobile.meeting;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.calvodor.multiVoice.RKCloudMeeting;
import com.elnoren.mobile.app.BaseActivity2;
import com.gartetor.util.StringUtils3;

/**
 * Full-screen view of a video meeting. The meeting itself lives in MeetingFloatWindow: this screen
 * lends it its container for the remote video, dials the number when it is not the meeting already
 * running, minimizes the meeting to the floating window when left, and hangs up on "hang up".
 */
public class MeetingActivity extends BaseActivity2 {

    private MeetingFloatWindow floatWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout root = new RelativeLayout(this);
        RelativeLayout container = new RelativeLayout(this);
        root.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        Button hangupButton = new Button(this);
        hangupButton.setText("挂断");
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(hangupButton, buttonParams);
        root.setGravity(Gravity.CENTER);
        setContentView(root);

        String meetingNumber = getIntent().getStringExtra(MeetingLauncher.EXTRA_MEETING_NUMBER);
        floatWindow = MeetingFloatWindow.getInstance(getApplicationContext());
        floatWindow.setContainer(container);
        // the meeting the floating window names, if the SDK has not ended it (refused, or hung up from the far end)
        boolean running = StringUtils3.isEqual(meetingNumber, MeetingFloatWindow.getMeetingNumber())
                && RKCloudMeeting.rkCloudMeetingManager != null && RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo() != null;
        floatWindow.setMeetingNumber(meetingNumber);
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)) { // the floating window draws over other apps
            floatWindow.showFloatView(getApplicationContext());
        }
        floatWindow.setMinimized(true); // the floating window is minimized (hidden) while this screen shows the video
        if (!running) {
            floatWindow.dial(meetingNumber);
        }

        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatWindow.hangup();
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!StringUtils3.isEmpty(MeetingFloatWindow.getMeetingNumber())
                && RKCloudMeeting.rkCloudMeetingManager != null
                && RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo() != null) { // not one the SDK ended (refused, hung up)
            floatWindow.setMinimized(false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        floatWindow.setMinimized(true);
    }
}
