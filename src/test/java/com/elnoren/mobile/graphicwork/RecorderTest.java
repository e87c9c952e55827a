package com.elnoren.mobile.graphicwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J89: a long press on the recorder records while held; the release hands path, name and length back. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    @Test
    public void longPressRecordsAndReleaseReturnsTheFile() {
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        Button start = activity.findViewById(R.id.btnStartSpeech);
        TextView time = activity.findViewById(R.id.time_count);
        HeartBeatShapeView1 pulse = activity.findViewById(R.id.myHeartBeatShapeView);
        String startTime = time.getText().toString();
        try {
            start.performLongClick();
            // The pulse thread posts a frame every (shadow-clock) 5 ms without end, so the main looper is
            // stepped a bounded number of tasks, until the screen's one-second timer has ticked once.
            for (int i = 0; i < 100000 && time.getText().toString().equals(startTime); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            long now = SystemClock.uptimeMillis();
            start.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        } finally {
            // The screen never stops the view's animation threads; the host ends them here.
            pulse.stop();
        }

        assertEquals(TimeFormatter.formatClock(1), time.getText().toString());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UploadRecorderInfo info = (UploadRecorderInfo) shadowOf(activity).getResultIntent()
                .getBundleExtra("args").getSerializable("recorder");
        assertEquals(1, info.getAudioLegth());
        assertTrue(info.getAudioName().endsWith(".mp3"));
        assertTrue(info.getAudioPath().endsWith("audio_temp/" + info.getAudioName()));
    }
}
